package com.sankuai.xm.base.util.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

/**
 * Wraps one HttpURLConnection, opened lazily on first getConnection(). Any call that reads the
 * response first closes the request body writer, so body writes must come before reading status,
 * headers or body.
 */
public class HttpRequest {
    private static ConnectionFactory connectionFactory = ConnectionFactory.DEFAULT_FACTORY;
    private final String requestMethod;
    private HttpURLConnection connection = null;
    private final URL url;

    private EncodingOutputStream writer;
    private boolean ignoreCloseExceptions = true;
    private boolean uncompress = false;
    private int bufferSize = 8192;
    /**
     * -1 means the total is unknown. It is passed as such to the progress listener.
     */
    private long totalSize = -1;
    private long bytesTransferred = 0;

    /**
     * Progress callback
     */
    private ProgressListener progress = ProgressListener.NO_OP;

    /**
     * Create HTTP connection wrapper
     *
     * @param urlString
     * @param method
     * @throws HttpRequestException
     */
    public HttpRequest(final CharSequence urlString, final String method)
            throws HttpRequestException {
        try {
            this.url = new URL(urlString.toString());
        } catch (MalformedURLException e) {
            throw new HttpRequestException(e);
        }

        this.requestMethod = method;
    }

    /**
     * Creates {@link HttpURLConnection HTTP connections} for {@link URL URLs}.
     */
    public interface ConnectionFactory {
        /**
         * Open an {@link HttpURLConnection} for the specified {@code url}.
         */
        HttpURLConnection openConnection(URL url) throws IOException;

        /**
         * Used instead of the one-argument form when a proxy host is set.
         */
        HttpURLConnection openConnection(URL url, Proxy proxy) throws IOException;

        /**
         * A {@link ConnectionFactory} which uses the built-in
         * {@link URL#openConnection()}
         */
        ConnectionFactory DEFAULT_FACTORY = new ConnectionFactory() {
            public HttpURLConnection openConnection(final URL url) throws IOException {
                return (HttpURLConnection) url.openConnection();
            }

            public HttpURLConnection openConnection(final URL url, final Proxy proxy) throws IOException {
                return (HttpURLConnection) url.openConnection(proxy);
            }
        };
    }

    /**
     * Request exception
     */
    public static class HttpRequestException extends RuntimeException {

        private static final long serialVersionUID = -1170466989781746231L;

        /**
         * Create a {@link HttpRequestException} with a cause
         *
         * @param cause
         */
        public HttpRequestException(final IOException cause) {
            super(cause);
        }

        /**
         * Get {@link IOException} that triggered this request exception
         *
         * @return {@link IOException} cause
         */
        @Override
        public IOException getCause() {
            // The cast holds because the only constructor takes an IOException as cause.
            return (IOException) super.getCause();
        }
    }

    /**
     * Callback interface for reporting transfer progress for a request.
     */
    public interface ProgressListener {
        /**
         * Callback invoked as data is transferred by the request.
         *
         * @param uploaded The number of bytes already transferred
         * @param total    The total number of bytes to transfer or -1 if
         *                 the length is unknown.
         */
        void onProgress(long uploaded, long total);

        /**
         * Default listener, so copy() can report progress without a null check.
         */
        ProgressListener NO_OP = new ProgressListener() {
            public void onProgress(long uploaded, long total) {
                // No-op
            }
        };
    }

    /**
 * Request output stream
         */
        public static class EncodingOutputStream extends BufferedOutputStream {

            /**
             * Built once per stream. CharsetEncoder.encode(CharBuffer) resets the encoder on each
             * call, so writeString can be called repeatedly.
             */
            private final CharsetEncoder encoder;

            /**
             * Create output stream
             *
             * @param output
             * @param charset
             * @param bufferSize
             */
            public EncodingOutputStream(final OutputStream output,
                                final String charset, final int bufferSize) {
        super(output, bufferSize);

                // A null or empty charset falls back to UTF-8. An unknown name makes
                // Charset.forName throw.
                encoder = Charset.forName(charsetOrDefault(charset)).newEncoder();
        }

            /**
             * Write string to stream
             *
             * @param value
             * @return this stream
             * @throws IOException
             */
            public EncodingOutputStream writeString(final String value)
                    throws IOException {
        ByteBuffer bytes = encoder.encode(CharBuffer.wrap(value));
        // Only up to limit(), because the backing array can be longer than the encoded bytes.
        super.write(bytes.array(), 0, bytes.limit());
        return this;
    }
            
        }

        /**
         * Creates a GET {@link HttpRequest} to {@link URL}
         *
         * @param input
         *            A {@link URL}
         * @return {@link HttpRequest}
         * @throws HttpRequestException
         */
        public static HttpRequest get(CharSequence input)
                throws HttpRequestException {
        return new HttpRequest(input, "GET");
        }

    /**
     * Enable or disable the use of the JVM default keep-alive for HTTP
     * connections.
     *
     * @param keepAlive
     *            A boolean indicating if keep-alive should be used
     */
    public static void setKeepAlive(final boolean keepAlive) {
        // This sets a JVM-wide system property, so it affects every connection in the process, not
        // only this request.
        setSystemProperty("http.keepAlive", Boolean.toString(keepAlive));
    }
    
        /**
         * Create an {@link HttpRequest} to the {@link URL} with the
         * POST request method
         *
         * @param input
         *            A {@link URL}
         * @return {@link HttpRequest}
         * @throws HttpRequestException
         */
        public static HttpRequest post(CharSequence input)
                throws HttpRequestException {
        return new HttpRequest(input, "POST");
    }

    /**
     * A null value clears the property instead of setting it. The previous value is returned
     * either way.
     */
    private static String setSystemProperty(final String name, final String value) {
        if (value == null) {
            return AccessController.doPrivileged(
                    new PrivilegedAction<String>() {
                        public String run() {
                            return System.clearProperty(name);
                        }
                    });
        } else {
            return AccessController.doPrivileged(
                    new PrivilegedAction<String>() {
                        public String run() {
                            return System.setProperty(name, value);
                        }
                    });
        }
    }

    /**
     * Callable that runs {@link #compute()} and always calls
     * {@link #cleanup()} afterwards, wrapping {@link IOException}s in
     * {@link HttpRequestException}s.
     *
     * @param <V>
     *            The result type
     */
    protected static abstract class ThrowingCallable<V> implements Callable<V> {

        /**
         * Run operations
         *
         * @return result
         * @throws HttpRequestException
         * @throws IOException
         */
        protected abstract V compute() throws HttpRequestException, IOException;

        /**
         * Cleanup any potentially open resources
         *
         * @throws IOException
         */
        protected abstract void cleanup() throws IOException;

        @Override
        public V call() throws HttpRequestException {
            // Tracks whether compute() failed, so a cleanup failure does not replace that first
            // exception.
            boolean thrown = false;

            try {
                return compute();
            } catch (HttpRequestException e) {
                thrown = true;
                throw e;
            } catch (IOException e) {
                thrown = true;
                throw new HttpRequestException(e);
            } finally {
                try {
                    cleanup();
                } catch (IOException e) {
                    // A cleanup IOException surfaces only when compute() succeeded. The result of
                    // compute() is then discarded.
                    if (!thrown)
                        throw new HttpRequestException(e);
                }
            }
        }
    }

    /**
     * {@link ThrowingCallable} that flushes and closes a {@link Closeable}
     * resource on cleanup.
     *
     * @param <V>
     */
    protected static abstract class CloseableCallable<V> extends
            ThrowingCallable<V> {

        private final Closeable closeable;

        private final boolean ignoreCloseExceptions;

        /**
         * Creates a new instance to perform an operation that produces a result
         * and supports a {@link Closeable} resource
         *
         * @param closeable
         * @param ignoreCloseExceptions
         */
        protected CloseableCallable(final Closeable closeable, boolean ignoreCloseExceptions) {
            this.closeable = closeable;
            this.ignoreCloseExceptions = ignoreCloseExceptions;
        }

        /**
         * Flushes before closing so buffered data is written even when close errors are ignored.
         */
        protected void cleanup() throws IOException {
            if (closeable instanceof Flushable)
                ((Flushable) closeable).flush();
            if (ignoreCloseExceptions)
                try {
                    closeable.close();
                } catch (IOException e) {
                    // Ignored
                }
            else
                closeable.close();
        }
    }

    private static final String[] EMPTY = new String[0];

    private HttpRequest addLength(final long length) {
        // The first length replaces the -1 "unknown" marker and later lengths add up. E.g. lengths
        // 100 then 50 give 150, while a single -1 from a missing Content-Length leaves the total
        // at -1.
        if (totalSize == -1)
            totalSize = 0;
        totalSize += length;
        return this;
    }

    /**
     * Get the "Content-Encoding" header from the response
     *
     * @return header value
     */
    public String getContentEncoding() {
        return getHeader("Content-Encoding");
    }

    /**
     * Get the 'charset' parameter of the "Content-Type" header from the response
     *
     * @return charset or null if none
     */
    public String getCharset() {
        return getHeaderParameter("Content-Type", "charset");
    }

    private String proxyHost;
    private int proxyPort;

    private Proxy createProxy() {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
    }

    private HttpURLConnection openConnection() {
        final HttpURLConnection connection;
        try {
            // A non-null proxyHost routes the connection through an HTTP proxy at
            // proxyHost:proxyPort.
            if (proxyHost != null)
                connection = connectionFactory.openConnection(url, createProxy());
            else
                connection = connectionFactory.openConnection(url);
            // Setting the method can fail with a ProtocolException, which is an IOException and is
            // reported as HttpRequestException.
            connection.setRequestMethod(requestMethod);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
        return connection;
    }

    private static String charsetOrDefault(String charset) {
        // Null and empty both map to UTF-8.
        return charset != null && charset.length() > 0 ? charset : "UTF-8";
    }

    private boolean multipart;

    /**
     * Open and return the response stream
     *
     * @return response output stream
     * @throws HttpRequestException
     */
    public BufferedInputStream getBufferedStream() throws HttpRequestException {
        return new BufferedInputStream(getInputStream2(), bufferSize);
    }

    /**
     * Open and return the response body stream, or the error stream for
     * response codes of 400 and above
     *
     * @return stream
     * @throws HttpRequestException
     */
    public InputStream getInputStream2() throws HttpRequestException {
        InputStream stream;
        // Reading the response code closes the request body first. Codes of 400 and above read
        // from the error stream, which can be null when the server sent no body.
        if (getResponseCode2() < 400) {
            try {
                stream = getConnection().getInputStream();
            } catch (IOException e) {
                throw new HttpRequestException(e);
            }
        } else {
            stream = getConnection().getErrorStream();
            if (stream == null) {
                try {
                    stream = getConnection().getInputStream();
                } catch (IOException e) {
                    // With no error stream and a failing input stream, a positive Content-Length
                    // means a body was expected, so the failure is rethrown. Otherwise the body is
                    // treated as empty.
                    if (getContentLength2() > 0)
                        throw new HttpRequestException(e);
                    else
                        stream = new ByteArrayInputStream(new byte[0]);
                }
            }
        }

        // Only GET adds the response length to the progress total. Other methods leave the total
        // as it was.
        if (requestMethod.equalsIgnoreCase("GET"))
            addLength(getConnection().getContentLength());

        // Unwrapped only when uncompress is set and the server declared gzip. The GZIPInputStream
        // constructor reads the gzip header, so a malformed one fails here.
        if (uncompress && "gzip".equals(getContentEncoding())) {
            try {
                return new GZIPInputStream(stream);
            } catch (IOException e) {
                throw new HttpRequestException(e);
            }
        }
        return stream;
    }

    /**
     * Get headers
     *
     * @return headers
     * @throws HttpRequestException
     */
    public Map<String, List<String>> getHeaders()
            throws HttpRequestException {
        // Headers are only read after the request body is finished.
        closeOutputUnchecked();
        return getConnection().getHeaderFields();
    }

    /**
     * Get 'Content-Length' header as int
     *
     * @return positive value will be parsed value, else -1
     */
    public int getContentLength2() {
        return getHeaderInt("Content-Length");
    }

    protected HttpRequest copy(final InputStream input, final OutputStream output)
            throws IOException {
        // The callable closes the input stream, not the output. The caller still owns output.
        return new CloseableCallable<HttpRequest>(input, ignoreCloseExceptions) {
            @Override
            public HttpRequest compute() throws IOException {
                final byte[] buffer = new byte[bufferSize];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    // The counter spans every copy on this request, so reported progress is
                    // cumulative.
                    bytesTransferred += read;
                    progress.onProgress(bytesTransferred, totalSize);
                }
                return HttpRequest.this;
            }
        }.call();
    }

    protected HttpRequest closeOutput() throws IOException {
        if (writer == null)
            return this;
        // The multipart closing boundary is written before the writer is closed.
        if (multipart)
            writer.writeString("\r\n--00content0boundary00--\r\n");
        if (ignoreCloseExceptions)
            try {
                writer.close();
            } catch (IOException ignored) {
                // Ignored
            }
        else
            writer.close();
        // Clearing the writer makes further calls no-ops and lets openOutput create a new one.
        writer = null;
        return this;
    }

    protected HttpRequest closeOutputUnchecked()
            throws HttpRequestException {
        try {
            return closeOutput();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Set value of {@link HttpURLConnection#setConnectTimeout(int)}.
     *
     * @param timeout
     * @return this request
     */
    public HttpRequest setConnectTimeout2(final int timeout) {
        getConnection().setConnectTimeout(timeout);
        return this;
    }

    /**
     * Set a header to the given value.
     *
     * @param name The header name.
     * @param value The header value.
     * @return This request.
     */
    public HttpRequest setHeader(String name, String value) {
        getConnection().setRequestProperty(name, value);
        return this;
    }

    protected HttpRequest openOutput() throws IOException {
        // An open writer is reused, so the charset is fixed by the first write.
        if (writer != null)
            return this;
        getConnection().setDoOutput(true);
        // The body charset comes from the Content-Type request header, so that header must be set
        // before the first send(). Without a charset parameter UTF-8 is used.
        final String charset = getParam(
                getConnection().getRequestProperty("Content-Type"), "charset");
        writer = new EncodingOutputStream(getConnection().getOutputStream(), charset,
                bufferSize);
        return this;
    }

    /**
     * Get parameter with a given name.
     *
     * @return Parameter value or null if missing
     */
    protected String getParam(final String value,
                              final String paramName) {
        // Example: for "text/html; charset=\"utf-8\"" and paramName "charset" the result is utf-8.
        // Text before the first ';' is never matched as a parameter.
        if (value == null || value.length() == 0)
            return null;

        final int length = value.length();
        int start = value.indexOf(';') + 1;
        // No ';', or a ';' as the last character, means there are no parameters.
        if (start == 0 || start == length)
            return null;

        int end = value.indexOf(';', start);
        if (end == -1)
            end = length;

        while (start < end) {
            int nameEnd = value.indexOf('=', start);
            if (nameEnd != -1 && nameEnd < end
                    && paramName.equals(value.substring(start, nameEnd).trim())) {
                String paramValue = value.substring(nameEnd + 1, end).trim();
                int valueLength = paramValue.length();
                // An empty value is skipped and the search continues with the next parameter.
                if (valueLength != 0) {
                    // Quotes are stripped only when the value is longer than two characters, so a
                    // bare pair of quotes is returned unchanged.
                    if (valueLength > 2 && '"' == paramValue.charAt(0)
                            && '"' == paramValue.charAt(valueLength - 1))
                        return paramValue.substring(1, valueLength - 1);
                    else
                        return paramValue;
                }
            }

            // Moves past the current ';' to the next parameter.
            start = end + 1;
            end = value.indexOf(';', start);
            if (end == -1)
                end = length;
        }

        return null;
    }

    /**
     * Get header parameter values for header with given name
     *
     * @return parameter value or null if none
     */
    public String getHeaderParameter(final String name,
                                     final String paramName) {
        return getParam(getHeader(name), paramName);
    }

    /**
     * Get response header value as an int. If the header is missing or cannot
     * be parsed as a number, -1 is returned.
     *
     * @return header value as a int, -1 if missing or un-parseable
     */
    public int getHeaderInt(final String name)
            throws HttpRequestException {
        return getHeaderIntOrDefault(name, -1);
    }

    /**
     * Get header value as an int. If the header is missing or cannot be parsed
     * as a number, the {@code defaultValue} is returned.
     *
     * @return header value as a int, {@code defaultValue} if missing or un-parseable
     */
    public int getHeaderIntOrDefault(String name, int defaultValue)
            throws HttpRequestException {
        closeOutputUnchecked();
        // A missing or unparseable header yields defaultValue.
        return getConnection().getHeaderFieldInt(name, defaultValue);
    }

    /**
     * Set read timeout on connection to given value
     *
     * @param timeout
     * @return this request
     */
    public HttpRequest setReadTimeout2(final int timeout) {
        getConnection().setReadTimeout(timeout);
        return this;
    }


        /**
         * Write the given value to the request body
         *
         * @param value
         * @return this request
         * @throws HttpRequestException
         */
        public HttpRequest send(final CharSequence value)
                throws HttpRequestException {
        try {
                    openOutput();
                    // Opens the output on first use. Later calls append to the same body.
                    writer.writeString(value.toString());
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
        return this;
    }

    /**
     * Get the response body as a {@link String}, decoded with the charset
     * from the 'Content-Type' response header or UTF-8 if none.
     *
     * @return response body
     * @throws HttpRequestException
     *             if unable to read body or otherwise fails
     */
    public String body() throws HttpRequestException {
        return getBody(getCharset());
    }

    /**
     * Get the response body as a {@link String} decoded with the given
     * charset, or UTF-8 if it is null or empty
     *
     * @return response body
     * @throws HttpRequestException
     *             if unable to read body or otherwise fails
     */
    public String getBody(final String charset) throws HttpRequestException {
        final ByteArrayOutputStream output = createResponseBuffer();
        try {
            copy(getBufferedStream(), output);
            // The body is fully copied before decoding. A null or empty charset decodes as UTF-8.
            return output.toString(charsetOrDefault(charset));
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    protected ByteArrayOutputStream createResponseBuffer() {
        final int size = getContentLength2();
        // Presizes the buffer only when the server sent a positive Content-Length. A value of -1
        // or 0 falls back to the default size.
        if (size > 0)
            return new ByteArrayOutputStream(size);
        else
            return new ByteArrayOutputStream();
    }

    /**
     * Disconnect the connection
     *
     * @return this request
     */
    public HttpRequest disconnect2() {
        getConnection().disconnect();
        return this;
    }

    /**
     * Get the HttpURLConnection of this request, opening it if necessary.
     *
     * @return the HttpURLConnection of this request.
     */
    public HttpURLConnection getConnection() {
        if (connection == null) {
            connection = openConnection();
        }
        return connection;
    }

    /**
     * Get the status code of the response
     *
     * @return the response code
     * @throws HttpRequestException
     */
    public int getResponseCode2() throws HttpRequestException {
        try {
            // Closing the output sends any pending body before the response code is read.
            closeOutput();
            return getConnection().getResponseCode();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Get the {@link URL} of this request's connection
     *
     * @return request URL
     */
    public URL getUrl() {
        return getConnection().getURL();
    }

    /**
     * Get the HTTP method of this request's connection
     *
     * @return method
     */
    public String getMethod() {
        return getConnection().getRequestMethod();
    }

    /**
     * Get response header
     *
     * @return response header value
     * @throws HttpRequestException
     */
    public String getHeader(final String name)
            throws HttpRequestException {
        closeOutputUnchecked();
        return getConnection().getHeaderField(name);
    }

    @Override
    public String toString() {
        // Opens the connection if it is not yet open, since the method and URL are read from it.
        return getMethod() + " " + getUrl();
    }

}
