/*
 * Tests the template view of a decoded multipart part, built here by wrapping each DecodedPart
 * from MultipartFormDataDecoder.decode. The view gives the name, filename and content type, and
 * every header through a case-insensitive map of lists. The body is available as text, in the
 * part's charset or else UTF-8, and as Base64 of the raw bytes. describeWithoutBody lists, in a
 * fixed order, only the entries that are present.
 */
package org.mockserver.templates.engine.model;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockserver.codec.MultipartFormDataDecoder;

import static org.junit.jupiter.api.Assertions.*;

class MultipartPartTemplateObjectTest {

    /**
     * The content includes CR, LF and '-' bytes, so the test shows that a line break inside a
     * part's content survives decoding.
     */
    private static final byte[] FILE_BYTES = {(byte) 0xff, (byte) 0xfe, 0, '\r', '\n', '-', (byte) 0xc3};

    private static MultipartPartTemplateObject[] decode(String contentType, byte[] body) {
        List<MultipartFormDataDecoder.DecodedPart> parts = MultipartFormDataDecoder.decode(contentType, body);
        MultipartPartTemplateObject[] templateObjects = new MultipartPartTemplateObject[parts.size()];
        for (int i = 0; i < templateObjects.length; i++) {
            templateObjects[i] = new MultipartPartTemplateObject(parts.get(i));
        }
        return templateObjects;
    }

    @Test
    void decodesATextFieldInItsCharsetAndABinaryFile() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Encoding as ISO-8859-1 makes é a single byte, which matches the charset the part
        // declares, so getBody has to use that charset to give back "café".
        byte[] head = ("--xyz\r\n"
            + "Content-Disposition: form-data; name=\"greeting\"\r\n"
            + "Content-Type: text/plain; charset=ISO-8859-1\r\n\r\n"
            + "café\r\n"
            + "--xyz\r\n"
            + "content-disposition: form-data; name=\"upload\"; filename=\"a;b.bin\"\r\n"
            + "content-type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
        body.write(head, 0, head.length);
        body.write(FILE_BYTES, 0, FILE_BYTES.length);
        byte[] tail = "\r\n--xyz--\r\n".getBytes(StandardCharsets.ISO_8859_1);
        body.write(tail, 0, tail.length);

        // A quoted boundary and a filename containing ';' both exercise the unquoting in the
        // decoder.
        MultipartPartTemplateObject[] parts = decode("multipart/form-data; boundary=\"xyz\"", body.toByteArray());

        assertEquals(2, parts.length);
        MultipartPartTemplateObject text = parts[0];
        assertEquals("greeting", text.getName());
        assertNull(text.getFilename());
        assertEquals("text/plain; charset=ISO-8859-1", text.getContentType());
        // The lower-case lookup finds the header as it was sent.
        assertEquals(Collections.singletonList("form-data; name=\"greeting\""), text.getHeaders().get("content-disposition"));
        assertEquals("café", text.getBody());
        assertEquals("café", text.toString());
        MultipartPartTemplateObject file = parts[1];
        assertEquals("upload", file.getName());
        assertEquals("a;b.bin", file.getFilename());
        assertEquals(Collections.singletonList("application/octet-stream"), file.getHeaders().get("CONTENT-TYPE"));
        assertEquals(Collections.singletonList("form-data; name=\"upload\"; filename=\"a;b.bin\""), file.getHeaders().get("Content-Disposition"));
        assertEquals(Base64.getEncoder().encodeToString(FILE_BYTES), file.getBodyAsBase64());
        // With no charset, the body text is the UTF-8 decoding of the raw bytes.
        assertEquals(new String(FILE_BYTES, StandardCharsets.UTF_8), file.getBody());
        Map<String, Object> description = file.describeWithoutBody();
        // Key order is name, filename, contentType, headers.
        assertEquals(Arrays.asList("name", "filename", "contentType", "headers"), Arrays.asList(description.keySet().toArray()));
        assertEquals(file.getHeaders(), description.get("headers"));
    }

    @Test
    void aPartWithoutContentTypeDecodesAsUtf8AndItsNameIsEscaped() {
        // On the wire the name is "a\"b\\c" with its escapes, which unquotes to a"b\c.
        byte[] body = ("--xyz\r\n"
            + "Content-Disposition: form-data; name=\"a\\\"b\\\\c\"\r\n\r\n"
            + "naïve\r\n"
            + "--xyz--").getBytes(StandardCharsets.UTF_8);

        MultipartPartTemplateObject part = decode("multipart/form-data; boundary=xyz", body)[0];

        assertEquals("a\"b\\c", part.getName());
        assertEquals("naïve", part.getBody());
        assertNull(part.getHeaders().get("Content-Type"));
        assertEquals(Collections.singletonList("form-data; name=\"a\\\"b\\\\c\""), part.getHeaders().get("Content-Disposition"));
        // With no filename and no Content-Type, only name and headers are described.
        assertEquals(Arrays.asList("name", "headers"), Arrays.asList(part.describeWithoutBody().keySet().toArray()));
    }

    @Test
    void aContentTypeWithoutBoundaryGivesNoParts() {
        // Without a boundary parameter nothing is decoded, even though the body looks multipart.
        assertEquals(0, decode("multipart/form-data", "--xyz\r\n\r\nbody\r\n--xyz--".getBytes(StandardCharsets.UTF_8)).length);
    }

}
