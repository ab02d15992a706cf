/*
 * Maps any Throwable to an EpassportException with a user-facing message. Categories are tried in
 * this order: network, JSON parse, null pointer, server, and then a generic fallback, so the
 * result is never null. The network check also falls back to a connectivity test, so when no
 * active connection exists, a throwable of any kind not caught earlier becomes "network
 * unavailable". convertException separately renders a stack trace as text.
 */
package com.meituan.epassport.core.error;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.support.annotation.MainThread;

import com.dianping.dppos.R;
import com.google.gson.JsonParseException;
import com.meituan.android.paladin.b;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.V2SdkDelegate;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.utils.StringUtils;
import com.sankuai.meituan.retrofit2.exception.HttpException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class PassportErrorHandler {

    private static String EMPTY;
    /**
     * Read once when the singleton is built; if it is null, isConnected returns false, so every
     * throwable not matched by an earlier check yields the network-unavailable message.
     */
    private Context application = V2SdkDelegate.application;

    static {
        b.a("621eab372f18ed23e98ef99ca2a2e0f8");
        EMPTY = "";
    }

    public static PassportErrorHandler singleInstance() {
        return Stub.INSTANCE;
    }

    /**
     * 将异常转化为字符串
     */
    public static String convertException(Throwable ex) {
        if (ex == null) {
            return EMPTY;
        }
        StringWriter writer = new StringWriter();
        // printStackTrace writes the whole trace, including causes, into the StringWriter.
        ex.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private EpassportException caughtNullException(Throwable t) {
        if (t instanceof NullPointerException) {
            return new EpassportException(t, StringUtils.getString(R.string.epassport_operate_fail_exit_retry));
        }
        return null;
    }

    private EpassportException caughtNetException(Throwable t) {
        if (t instanceof HttpException) {
            return new EpassportException(t, StringUtils.getString(R.string.epassport_service_error_retry));
        } else if (t instanceof SSLException) {
            return new EpassportException(t, StringUtils.getString(R.string.epassport_error_net_check_datetime));
        } else if (t instanceof SocketException || t instanceof UnknownHostException) {
            return new EpassportException(t, StringUtils.getString(R.string.epassport_error_net_check_network));
        } else if (t instanceof SocketTimeoutException
                || t instanceof ConnectTimeoutException) {
            return new EpassportException(t, StringUtils.getString(R.string.epassport_error_timeout_retry));
        } else if (!isConnected(application)) {
            // Passes null as the cause, so the original throwable is not attached to the result.
            return new EpassportException(null, StringUtils.getString(R.string.epassport_network_unavailable));
        }
        return null;
    }

    private EpassportException caughtJsonException(Throwable t) {
        if (t instanceof JsonParseException || t instanceof JSONException
                || t instanceof ParseException) {
            return new EpassportException(t, StringUtils.getString(R.string.epassport_error_data_parse));
        }
        return null;
    }

    private EpassportException caughtOtherException(Throwable t) {
        return new EpassportException(t, StringUtils.getString(R.string.epassport_login_failure_exit_retry));
    }

    private EpassportException caughtServerException(Throwable t) {
        if (!(t instanceof ServerException)) {
            return null;
        }
        ServerException serverException = (ServerException) t;
        String serverMsg = serverException.getErrorMsg();
        // A null server message uses the constructor without a message; otherwise the server's
        // text becomes the message.
        if (serverMsg == null) {
            return new EpassportException(t);
        } else {
            return new EpassportException(t, serverException.getErrorMsg());
        }
    }

    /**
     * 需要确保返回值不会为null
     */
    @MainThread
    public EpassportException caughtException(Throwable t) {
        // Order matters: because of the connectivity fallback, an offline device turns a
        // ServerException or a parse error into network-unavailable before the later checks run.
        EpassportException checker = caughtNetException(t);
        if (checker != null) {
            return checker;
        }
        checker = caughtJsonException(t);
        if (checker != null) {
            return checker;
        }
        checker = caughtNullException(t);
        if (checker != null) {
            return checker;
        }
        checker = caughtServerException(t);
        if (checker != null) {
            return checker;
        }
        // The fallback that guarantees a non-null result.
        return caughtOtherException(t);
    }

    private boolean isConnected(Context context) {
        // A missing context or ConnectivityManager counts as disconnected.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) return false;
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private static class Stub {
        static PassportErrorHandler INSTANCE = new PassportErrorHandler();
    }

}
