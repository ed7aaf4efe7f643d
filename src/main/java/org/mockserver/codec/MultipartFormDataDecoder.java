/*
 * Splits a multipart/form-data body into parts by searching its raw bytes for the delimiter (a
 * line break, "--" and the boundary), so part content never passes through a charset. decode takes
 * the boundary from the content type with parameter, puts a line break in front of the body, then
 * walks from delimiter to delimiter. Each span's header block is cut at the first blank line and
 * handed to part, which reads Content-Disposition and Content-Type into an immutable DecodedPart.
 * indexOf is the byte search behind both the delimiter and header searches.
 */
package org.mockserver.codec;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes a multipart/form-data body into its parts. It works on the body's bytes, so a binary
 * part keeps its content exactly as sent.
 */
public class MultipartFormDataDecoder {

    /**
     * Ends each header line; also the two bytes put in front of the body so that its first
     * delimiter has the same shape as the others.
     */
    private static final byte[] LINE_BREAK = {'\r', '\n'};
    /**
     * The blank line after a part's headers; the part's content starts right after these four
     * bytes.
     */
    private static final byte[] HEADERS_END = {'\r', '\n', '\r', '\n'};

    /**
     * Not instantiated: decode is the only entry point.
     */
    private MultipartFormDataDecoder() {
    }

    /**
     * Decode a multipart/form-data body
     * @param contentType the body's content type, whose boundary parameter (quoted or not)
     *                    separates the parts
     * @param body        the body's bytes
     * @return the parts in the order they were sent; none when the content type has no boundary
     */
    public static List<DecodedPart> decode(String contentType, byte[] body) {
        List<DecodedPart> parts = new ArrayList<>();
        String boundary = parameter(contentType, "boundary");
        if (boundary == null) {
            return parts;
        }
        // For boundary b1 the delimiter is the six bytes CR, LF, '-', '-', 'b', '1'. Because the
        // line break belongs to the delimiter, it is not counted in the content of the part before
        // it.
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // a line break put in front lets the first delimiter, which may open the body, be found
        // like the others
        byte[] data = new byte[body.length + LINE_BREAK.length];
        System.arraycopy(LINE_BREAK, 0, data, 0, LINE_BREAK.length);
        System.arraycopy(body, 0, data, LINE_BREAK.length, body.length);
        int delimiterAt = indexOf(data, delimiter, 0);
        while (delimiterAt >= 0) {
            int afterDelimiter = delimiterAt + delimiter.length;
            // "--" right after a delimiter closes the body
            if (afterDelimiter + 1 < data.length && data[afterDelimiter] == '-' && data[afterDelimiter + 1] == '-') {
                break;
            }
            // the headers start with the line break that ends the delimiter's line
            int headersStart = indexOf(data, LINE_BREAK, afterDelimiter);
            // If no line break follows the delimiter, or no later delimiter exists, the final span
            // has no end and is dropped, so a body cut off before its closing delimiter loses its
            // last part.
            int nextDelimiterAt = headersStart < 0 ? -1 : indexOf(data, delimiter, headersStart);
            if (nextDelimiterAt < 0) {
                break;
            }
            // The search starts at the line break that ends the delimiter line, so a part with no
            // headers at all has the blank line right there: headersEnd equals headersStart and
            // the header text is empty.
            int headersEnd = indexOf(data, HEADERS_END, headersStart);
            // a part with no blank line before the next delimiter is malformed and left out
            if (headersEnd >= 0 && headersEnd + HEADERS_END.length <= nextDelimiterAt) {
                // Headers are read as UTF-8 text, while content is copied byte for byte from after
                // the blank line up to the line break that starts the next delimiter. For the
                // "title" part in "hello\r\n--b1", that is exactly the five bytes of hello.
                parts.add(part(new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8),
                    Arrays.copyOfRange(data, headersEnd + HEADERS_END.length, nextDelimiterAt)));
            }
            // The search goes on from the next delimiter, where the closing "--" check decides
            // whether another part follows.
            delimiterAt = nextDelimiterAt;
        }
        return parts;
    }

    /**
     * Header names match without regard to case. Lines with no colon, or with the colon first, are
     * skipped, and a repeated header overwrites the earlier one. Charset.forName throws for an
     * illegal or unsupported charset name, and that exception leaves decode.
     */
    private static DecodedPart part(String headers, byte[] bytes) {
        String contentDisposition = null;
        String contentType = null;
        for (String header : headers.split("\r\n")) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                String name = header.substring(0, colon).trim();
                if (name.equalsIgnoreCase("Content-Disposition")) {
                    contentDisposition = header.substring(colon + 1).trim();
                } else if (name.equalsIgnoreCase("Content-Type")) {
                    contentType = header.substring(colon + 1).trim();
                }
            }
        }
        // Null when there is no Content-Type or it has no charset parameter; the part then has no
        // charset.
        String charset = parameter(contentType, "charset");
        return new DecodedPart(parameter(contentDisposition, "name"), parameter(contentDisposition, "filename"),
            contentType, charset != null ? Charset.forName(charset) : null, bytes);
    }

    /**
     * The value of a header's parameter, with the quotes and the backslashes that quote a
     * character taken off; null when the header or the parameter is absent
     */
    private static String parameter(String headerValue, String name) {
        // Parameters are read only after the first ';', so the leading value (a media type or
        // "form-data") is never taken as a parameter.
        if (headerValue == null) {
            return null;
        }
        int length = headerValue.length();
        int separator = headerValue.indexOf(';');
        while (separator >= 0) {
            int equals = headerValue.indexOf('=', separator);
            int nextSeparator = headerValue.indexOf(';', separator + 1);
            // Once no '=' remains, no later parameter can have a value.
            if (equals < 0) {
                return null;
            } else if (nextSeparator >= 0 && nextSeparator < equals) {
                // a parameter without a value
                separator = nextSeparator;
                continue;
            }
            // The name is the text between the ';' and the '='. The value is first cut at the next
            // ';', which a quoted value can make too short.
            String parameterName = headerValue.substring(separator + 1, equals).trim();
            String value = headerValue.substring(equals + 1, nextSeparator < 0 ? length : nextSeparator).trim();
            if (value.startsWith("\"")) {
                StringBuilder unquoted = new StringBuilder();
                // Unquoting goes back to the raw header at the first quote after '='. For
                // filename="a;b.bin" the value cut at ';' was just a quote and 'a'; this loop
                // reads a;b.bin up to the closing quote.
                int index = headerValue.indexOf('"', equals) + 1;
                for (; index < length && headerValue.charAt(index) != '"'; index++) {
                    // A backslash makes the next character literal, so "a\"b\\c" yields a"b\c. A
                    // backslash at the very end of the header is kept as it is.
                    if (headerValue.charAt(index) == '\\' && index + 1 < length) {
                        index++;
                    }
                    unquoted.append(headerValue.charAt(index));
                }
                value = unquoted.toString();
                // a quoted value may hold a ';', so the next parameter starts after its closing quote
                nextSeparator = headerValue.indexOf(';', index);
            }
            // Names match without regard to case, and the first parameter with the name wins. An
            // unterminated quote reads to the end of the header.
            if (parameterName.equalsIgnoreCase(name)) {
                return value;
            }
            separator = nextSeparator;
        }
        return null;
    }

    /**
     * A plain byte-by-byte search starting at from. It returns -1 when the target doesn't fit in
     * what remains, including when from is already past the end.
     */
    private static int indexOf(byte[] data, byte[] target, int from) {
        for (int start = from; start <= data.length - target.length; start++) {
            int matched = 0;
            while (matched < target.length && data[start + matched] == target[matched]) {
                matched++;
            }
            if (matched == target.length) {
                return start;
            }
        }
        return -1;
    }

    /**
     * One part of a multipart/form-data body.
     */
    public static class DecodedPart {

        private final String name;
        private final String filename;
        private final String contentType;
        /**
         * Null when the part has no Content-Type or that header has no charset parameter.
         */
        private final Charset charset;
        /**
         * The array made by copyOfRange in decode; getBytes returns this same array, so a caller
         * that changes it changes the part.
         */
        private final byte[] bytes;

        /**
         * Private, so only part, through decode, creates parts.
         */
        private DecodedPart(String name, String filename, String contentType, Charset charset, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.charset = charset;
            this.bytes = bytes;
        }

        /**
         * @return the name of the part's Content-Disposition, or null when absent
         */
        public String getName() {
            return name;
        }

        /**
         * @return the filename of the part's Content-Disposition, or null when absent
         */
        public String getFilename() {
            return filename;
        }

        /**
         * @return the part's Content-Type, or null when absent
         */
        public String getContentType() {
            return contentType;
        }

        /**
         * @return the charset of the part's Content-Type, or null when absent
         */
        public Charset getCharset() {
            return charset;
        }

        /**
         * @return the part's content, exactly as sent
         */
        public byte[] getBytes() {
            return bytes;
        }
    }

}
