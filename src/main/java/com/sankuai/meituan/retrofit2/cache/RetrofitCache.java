package com.sankuai.meituan.retrofit2.cache;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A disk cache of GET answers, in a folder kept under a size limit (oldest files go first). A
 * request opts in with "Cache-Control: max-age=N": a successful answer is stored, and served from
 * the folder for N seconds after it was stored.
 */
public class RetrofitCache {
    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");

    private final File directory;
    private final long maxSize;

    public RetrofitCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /** How long the request lets an answer be kept, in ms; 0 when it does not opt in. */
    static long maxAgeMillis(Request request) {
        if (!"GET".equals(request.method())) {
            return 0;
        }
        String cacheControl = request.header("Cache-Control");
        if (cacheControl == null || cacheControl.contains("no-cache") || cacheControl.contains("no-store")) {
            return 0;
        }
        Matcher m = MAX_AGE.matcher(cacheControl);
        return m.find() ? Long.parseLong(m.group(1)) * 1000L : 0;
    }

    /** The stored answer for the request while it is fresh, or null. */
    public synchronized RawResponse get(Request request) {
        long maxAge = maxAgeMillis(request);
        File file = file(request);
        if (maxAge <= 0 || !file.isFile() || System.currentTimeMillis() - file.lastModified() > maxAge) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            final String url = in.readUTF();
            final int code = in.readInt();
            final String reason = in.readUTF();
            int count = in.readInt();
            final List<Header> headers = new ArrayList<>(count);
            String contentType = null;
            for (int i = 0; i < count; i++) {
                Header header = new Header(in.readUTF(), in.readUTF());
                if ("Content-Type".equalsIgnoreCase(header.getName())) {
                    contentType = header.getValue();
                }
                headers.add(header);
            }
            final byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            return response(url, code, reason, headers, contentType, bytes);
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    /**
     * Stores a successful answer when the request opts in; hands back an answer that reads the
     * same bytes (the original body is read to its end).
     */
    public synchronized RawResponse put(Request request, RawResponse raw) throws IOException {
        if (maxAgeMillis(request) <= 0 || raw.code() < 200 || raw.code() >= 300 || raw.body() == null) {
            return raw;
        }
        ResponseBody body = raw.body();
        byte[] bytes;
        InputStream source = body.source();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (source != null && (n = source.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        } finally {
            if (source != null) {
                source.close();
            }
        }
        List<Header> headers = raw.headers() == null ? Collections.<Header>emptyList() : raw.headers();
        if (directory.isDirectory() || directory.mkdirs()) {
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(request)))) {
                out.writeUTF(raw.url() == null ? request.url() : raw.url());
                out.writeInt(raw.code());
                out.writeUTF(raw.reason() == null ? "" : raw.reason());
                out.writeInt(headers.size());
                for (Header header : headers) {
                    out.writeUTF(header.getName());
                    out.writeUTF(header.getValue() == null ? "" : header.getValue());
                }
                out.writeInt(bytes.length);
                out.write(bytes);
            } catch (IOException e) {
                file(request).delete();
            }
            trim();
        }
        return response(raw.url(), raw.code(), raw.reason(), headers, body.contentType(), bytes);
    }

    private void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private File file(Request request) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(request.url().getBytes("UTF-8"));
            return new File(directory, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RawResponse response(final String url, final int code, final String reason,
            final List<Header> headers, final String contentType, final byte[] bytes) {
        final ResponseBody body = new ResponseBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public InputStream source() {
                return new ByteArrayInputStream(bytes);
            }
        };
        return new RawResponse() {
            @Override
            public String url() {
                return url;
            }

            @Override
            public int code() {
                return code;
            }

            @Override
            public String reason() {
                return reason;
            }

            @Override
            public List<Header> headers() {
                return headers;
            }

            @Override
            public ResponseBody body() {
                return body;
            }
        };
    }
}
