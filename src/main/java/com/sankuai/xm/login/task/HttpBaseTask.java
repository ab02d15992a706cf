/*
 * Base task that supplies HTTP clients and a stream-to-string helper. httpClient() lazily builds
 * one plain client per instance and reuses it, while getHttpsClient() builds a new pooled client
 * for HTTPS on every call. convertStreamToString reads a response stream to the end and closes it.
 */
package com.sankuai.xm.login.task;

import com.sankuai.xm.protobase.ProtoLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * Http基础类
 * 支持https和http
 *
 */
public class HttpBaseTask extends BaseTask {
    /**
     * http客户端
     */
    private HttpClient mClient = null;

    /**
     * constructor
     *
     * @param name 任务名
     */
    public HttpBaseTask(String name) {
        super(name);
    }

    /**
     * 获取http客户端
     *
     * @return 返回http客户端
     */
    public HttpClient httpClient() {
        // Built on the first call and cached in mClient; later calls return the same client, with
        // a 3 s connect timeout and a 5 s read timeout.
        if (mClient == null) {
            //建立请求所需的参数设置
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // 设置建立http连接超时
            int timeoutConnection = 3000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
            // 回包超时
            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            //创建http客户端
            mClient = new DefaultHttpClient(httpParameters);
        }
        return mClient;
    }

    /**
     * 获取https客户端
     *
     * @return httpclient
     */
    public static HttpClient getHttpsClient() {
        //定义http参数
        BasicHttpParams params = new BasicHttpParams();
        //http协议参数
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        // With expect-continue on, requests that carry a body first send an Expect: 100-continue
        // header and wait for the server's reply before sending the body.
        HttpProtocolParams.setUseExpectContinue(params, true);
        //关闭stale check
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // 5 s to connect and at most 5 s of waiting for data, with an 8 KB socket buffer; since
        // stale checking is off, pooled connections are reused without first probing whether the
        // server closed them.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        //  http重定向，默认true
        HttpClientParams.setRedirecting(params, false);

        // Register the https scheme.
        SchemeRegistry schReg = new SchemeRegistry();
        // If creating the TLS socket factory or registering the scheme throws, the error is logged
        // and the method returns null, so callers must check for null.
        SSLSocketFactory sslFactory = null;
        try {
            //使用系统默认的证书校验和主机名校验
            sslFactory = SSLSocketFactory.getSocketFactory();
            // Only the https scheme on port 443 is registered, so this client is for https
            // targets.
            Scheme sslScheme = new Scheme("https", sslFactory, 443);
            schReg.register(sslScheme);
        } catch (Exception ex) {
            ProtoLog.error("HttpBaseTask.run, exception=" + ex.getMessage());
            return null;
        }
        // The thread-safe manager pools connections, so one returned client can be shared across
        // threads.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
        DefaultHttpClient hc = new DefaultHttpClient(conMgr, params);
        hc.setRoutePlanner(new DefaultHttpRoutePlanner(schReg));
        // Keeps idle pooled connections for 20000 ms, whatever Keep-Alive header the server sends.
        hc.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
            @Override
            public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                return 20000;
            }
        });
        return hc;
    }

    /**
     * 接口:将输入流转换成字符串
     *
     * @param is inputstream
     * @return 返回字符串
     */
    public static String convertStreamToString(InputStream is) {
        // No charset is given to InputStreamReader, so the platform default charset decodes the
        // bytes.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            // readLine drops each line ending and a "\n" is added back, so "\r\n" becomes "\n" and
            // the result ends with "\n" whenever at least one line was read.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is still returned, and the finally block
            // closes the stream either way.
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An empty stream yields "".
        return sb.toString();
    }
}
