/*
 * Presents a request made through DPNetworkService as a standard HttpURLConnection. Request
 * headers and body are buffered locally, and connect() sends nothing. The first call to
 * getInputStream, or to getResponseCode or getResponseMessage, which both call it, builds a
 * BasicDPNetworkRequest with caching disabled and runs it synchronously. After a successful call
 * the body stream and response headers are kept, so later reads and header lookups reuse them.
 * Response header accessors return null until then.
 */
package com.dianping.dataservice.dpnetwork;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.dpnetwork.impl.BasicDPNetworkRequest;
import com.dianping.dataservice.mapi.CacheType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpURLConnectionImpl extends HttpURLConnection {

    /**
     * Holds whichever of the connect or read timeout was set last; this single value becomes the
     * request timeout.
     */
    private long timeout;

    private List<NameValuePair> mReqHeaders = null;
    private List<NameValuePair> mRspHeaders = null;
    /**
     * Set only when a response has a body; while it is null, each getInputStream call sends the
     * request again.
     */
    private volatile InputStream mInputStream = null;
    private ByteArrayOutputStream mOutputStream = null;

    private DPNetworkService networkService;
    private DPNetworkResponse mDPResponse;
    private Proxy proxy;

    protected HttpURLConnectionImpl(URL url, DPNetworkService networkService, Proxy proxy) {
        super(url);
        this.networkService = networkService;
        this.proxy = proxy;
        mOutputStream = new ByteArrayOutputStream();
        mReqHeaders = new ArrayList<NameValuePair>();
    }

    /**
     * No socket is held between calls, since the request runs entirely inside getInputStream, so
     * there is nothing to release here.
     */
    @Override
    public void disconnect() {
        
    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    @Override
    public void connect() throws IOException {

    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        super.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        // Replaces any earlier value for the same name, compared case-insensitively.
        if (field != null) {
            // Walks backward so that removing an entry does not shift the entries still to be
            // checked; once all matches are gone, addRequestProperty can add the new value.
            for (int i = mReqHeaders.size() - 1; i >= 0; i--) {
                if (mReqHeaders.get(i).getName().equalsIgnoreCase(field)) {
                    mReqHeaders.remove(i);
                }
            }
        }
        addRequestProperty(field, newValue);
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        // A name already present, ignoring case, is skipped, so adding "accept" after "Accept"
        // keeps only the first value.
        if (field != null && !headersContainsKey(field)) {
            mReqHeaders.add(new BasicNameValuePair(field, newValue));
        }
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        super.setConnectTimeout(timeoutMillis);
        // Connect and read timeouts share one field: setConnectTimeout(5000) followed by
        // setReadTimeout(10000) sends 10000.
        timeout = timeoutMillis;
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        super.setReadTimeout(timeoutMillis);
        timeout = timeoutMillis;
    }

    private boolean headersContainsKey(String key) {
        for (NameValuePair nv : mReqHeaders) {
            if (nv.getName().equalsIgnoreCase(key)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getRequestProperty(String field) {
        if (field != null) {
            for (NameValuePair nv : mReqHeaders) {
                if (nv.getName().equalsIgnoreCase(field)) {
                    return nv.getValue();
                }
            }

            return null;
        } else {
            return null;
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // Returns the buffer itself; its bytes are read when the first request is built, so writes
        // after that do not reach this connection's request.
        return mOutputStream;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (mInputStream != null) {
            return mInputStream;
        }

        DPNetworkRequest request = createRequest();
        mDPResponse = networkService.execSync(request);
        // A response without a body counts as a failure even if it has a status, and its headers
        // are not stored then; a non-null result is cast to byte[].
        if(mDPResponse != null && mDPResponse.result() != null){
            mRspHeaders = mDPResponse.headers();
            mInputStream = new ByteArrayInputStream((byte[])mDPResponse.result());
        }else{
            throw new IOException("error to get response.");
        }
        return mInputStream;
    }

    @Override
    public InputStream getErrorStream() {
        // Built on each call from the error object's text, encoded in the platform default
        // charset; null before any response exists or when there is no error.
        return mDPResponse != null && mDPResponse.error() != null ? new ByteArrayInputStream(mDPResponse.error().toString().getBytes()) : null;
    }

    @Override
    public int getResponseCode() throws IOException {
        // Forces the request to run. An IOException reaches the caller only when no HTTP status
        // arrived.
        try {
            getInputStream();
        } catch (IOException e) {
            // If the service returned a positive status with no body, for example 404, the
            // exception is swallowed and that status is returned; with no response or a status of
            // 0 or less, the IOException is rethrown.
            if (mDPResponse == null || mDPResponse.statusCode() <= 0) {
                throw e;
            }
        }
        return mDPResponse != null ? mDPResponse.statusCode() : -1;
    }

    @Override
    public int getContentLength() {
        // Once a response exists, this is the raw response byte count; before that it falls back
        // to the superclass value.
        return mDPResponse != null && mDPResponse.rawData() != null ? mDPResponse.rawData().length : super.getContentLength();
    }

    @Override
    public String getResponseMessage() throws IOException {
        getInputStream();
        // The message is the error's text rather than an HTTP reason phrase, and it is null when
        // there is no error.
        return mDPResponse != null && mDPResponse.error() != null ? mDPResponse.error().toString() : null;
    }

    @Override
    public String getHeaderField(int position) {
        // The position indexes the response header list directly, so 0 is the first header rather
        // than a status line.
        if (mRspHeaders != null && position >= 0 && position < mRspHeaders.size()) {
            return mRspHeaders.get(position).getValue();
        }

        return null;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return mRspHeaders == null ? null : JavaNetHeaders.toMultimap(mRspHeaders);
    }

    @Override
    public String getHeaderField(String key) {
        if (mRspHeaders == null || mRspHeaders.size() == 0 || key == null) {
            return null;
        }

        String retVal = null;
        for (NameValuePair nv : mRspHeaders) {
            // When a name repeats, the first match wins.
            if (nv.getName().equalsIgnoreCase(key)) {
                retVal = nv.getValue();
                break;
            }
        }

        return retVal;
    }

    @Override
    public String getHeaderFieldKey(int position) {
        if (mRspHeaders != null && position >= 0 && position < mRspHeaders.size()) {
            return mRspHeaders.get(position).getName();
        }

        return null;
    }

    private DPNetworkRequest createRequest() {
        String u = url.toString();
        String method = getRequestMethod();
        InputStream in = null;

        // Only POST sends the buffered body; with any other method, bytes written to
        // getOutputStream are not sent.
        if (method.equalsIgnoreCase("POST")) {
            in = new ByteArrayInputStream(mOutputStream.toByteArray());
        }

        DPNetworkRequest request = new BasicDPNetworkRequest(u, method, in, CacheType.DISABLED, false, mReqHeaders, timeout, proxy);
        return request;
    }

}
