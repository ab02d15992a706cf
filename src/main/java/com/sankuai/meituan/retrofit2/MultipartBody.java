/*
 * Serialises a list of parts into a multipart/form-data stream. Each part is framed by a
 * "--boundary" line, its Content-Disposition and optional Content-Type lines, a blank line, the
 * part's own body and a CRLF. The stream ends with "--boundary--". The boundary is a random UUID
 * fixed when the body is built and repeated in contentType so the server can split the stream. As
 * in FormBody, the bytes are produced in memory on every contentLength and writeTo call.
 */
package com.sankuai.meituan.retrofit2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A multipart/form-data body: its parts, each with its Content-Disposition and its own body,
 * separated by a random boundary.
 */
public final class MultipartBody extends RequestBody {
    private static final byte[] CRLF = {'\r', '\n'};
    private static final byte[] DASHDASH = {'-', '-'};

    private final String boundary;
    private final List<Part> parts;

    MultipartBody(List<Part> parts) {
        // Chosen once per body; contentType and bytes both read this field, so the header and the
        // delimiters always match.
        this.boundary = UUID.randomUUID().toString();
        this.parts = new ArrayList<>(parts);
    }

    public List<Part> parts() {
        return parts;
    }

    @Override
    public String contentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public long contentLength() {
        // The length is only known by writing every part into memory; if a part body fails to
        // write, the length is reported as unknown (-1) rather than thrown.
        try {
            return bytes().length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(bytes());
    }

    /**
     * A field "a" whose body is "x" of type text/plain, with boundary B, gives: --B CRLF,
     * Content-Disposition: form-data; name="a" CRLF, Content-Type: text/plain CRLF, CRLF, x CRLF,
     * --B-- CRLF.
     */
    private byte[] bytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] boundaryBytes = boundary.getBytes(StandardCharsets.UTF_8);
        for (Part part : parts) {
            out.write(DASHDASH);
            out.write(boundaryBytes);
            out.write(CRLF);
            out.write(("Content-Disposition: " + part.disposition).getBytes(StandardCharsets.UTF_8));
            out.write(CRLF);
            String type = part.body.contentType();
            // A part whose body has no content type gets no Content-Type line at all.
            if (type != null) {
                out.write(("Content-Type: " + type).getBytes(StandardCharsets.UTF_8));
                out.write(CRLF);
            }
            // The empty line ends the part's headers; everything up to the next CRLF--boundary is
            // that part's content.
            out.write(CRLF);
            part.body.writeTo(out);
            out.write(CRLF);
        }
        // The closing delimiter carries a trailing "--" so the reader knows no parts follow.
        out.write(DASHDASH);
        out.write(boundaryBytes);
        out.write(DASHDASH);
        out.write(CRLF);
        return out.toByteArray();
    }

    /** One part: a form field, or a file with its name. */
    public static final class Part {
        /**
         * The whole header value written after "Content-Disposition: ".
         */
        final String disposition;
        final RequestBody body;

        private Part(String disposition, RequestBody body) {
            this.disposition = disposition;
            this.body = body;
        }

        /**
         * The name is required and the filename optional; name "photo" with filename "a.jpg" gives
         * form-data; name="photo"; filename="a.jpg".
         */
        public static Part createFormData(String name, String filename, RequestBody body) {
            if (name == null) {
                throw new NullPointerException("name == null");
            }
            StringBuilder disposition = new StringBuilder("form-data; name=").append(quoted(name));
            if (filename != null) {
                disposition.append("; filename=").append(quoted(filename));
            }
            return new Part(disposition.toString(), body);
        }

        private static String quoted(String value) {
            // Quotes, LF and CR become %22, %0A and %0D, so a value cannot end the quoted string
            // or the header line; a"b becomes "a%22b".
            return '"' + value.replace("\"", "%22").replace("\n", "%0A").replace("\r", "%0D") + '"';
        }
    }
}
