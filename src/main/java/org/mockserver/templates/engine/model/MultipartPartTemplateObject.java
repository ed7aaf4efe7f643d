package org.mockserver.templates.engine.model;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mockserver.codec.MultipartFormDataDecoder;

/**
 * A decoded part of a multipart/form-data request body, exposed to templates.
 */
public class MultipartPartTemplateObject {

    private final MultipartFormDataDecoder.DecodedPart part;
    /**
     * Lazily filled caches with no synchronization.
     */
    private Map<String, List<String>> headers;
    private String body;
    private String bodyAsBase64;

    MultipartPartTemplateObject(MultipartFormDataDecoder.DecodedPart part) {
        this.part = part;
    }

    public String getName() {
        return part.getName();
    }

    public String getFilename() {
        return part.getFilename();
    }

    public String getContentType() {
        return part.getContentType();
    }

    /**
     * The part headers (name -> list of values): the <code>Content-Disposition</code>
     * (built from the part's name and filename) and <code>Content-Type</code> (when present).
     *
     * @return the headers keyed case-insensitively
     */
    public Map<String, List<String>> getHeaders() {
        // Built once and cached, so later calls return the same map instance.
        if (headers == null) {
            Map<String, List<String>> partHeaders = new CaseInsensitiveHeaderMap();
            // The name is always written; a null name renders as "null" via String.valueOf in
            // quoted.
            StringBuilder contentDisposition = new StringBuilder("form-data; name=").append(quoted(part.getName()));
            if (part.getFilename() != null) {
                contentDisposition.append("; filename=").append(quoted(part.getFilename()));
            }
            partHeaders.put("Content-Disposition", Collections.singletonList(contentDisposition.toString()));
            if (part.getContentType() != null) {
                partHeaders.put("Content-Type", Collections.singletonList(part.getContentType()));
            }
            headers = partHeaders;
        }
        return headers;
    }

    /**
     * @return the part content decoded as text, using the part's own charset when one was
     * provided, otherwise UTF-8.
     */
    public String getBody() {
        if (body == null) {
            // Without a part charset, UTF-8 is used.
            Charset charset = part.getCharset() != null ? part.getCharset() : StandardCharsets.UTF_8;
            // new String never returns null, so the decoded text is cached after the first call.
            body = new String(part.getBytes(), charset);
        }
        return body;
    }

    /**
     * @return the raw part content base64 encoded.
     */
    public String getBodyAsBase64() {
        if (bodyAsBase64 == null) {
            bodyAsBase64 = Base64.getEncoder().encodeToString(part.getBytes());
        }
        return bodyAsBase64;
    }

    /**
     * @return the part's details - name, filename, content-type and headers - without its content.
     */
    Map<String, Object> describeWithoutBody() {
        Map<String, Object> description = new LinkedHashMap<>();
        description.put("name", getName());
        // Filename and contentType are left out when null, while headers are always present.
        if (getFilename() != null) {
            description.put("filename", getFilename());
        }
        if (getContentType() != null) {
            description.put("contentType", getContentType());
        }
        description.put("headers", getHeaders());
        return description;
    }

    private static String quoted(String value) {
        // Backslashes are escaped before quotes; in the other order the backslash added for each
        // quote would be doubled. For example, a"b\c becomes "a\"b\\c".
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public String toString() {
        // A part placed directly in a template renders as its decoded body.
        return getBody();
    }

}
