/*
 * Converts any Throwable raised during login into an EpassportException that carries a user-facing
 * message from string resources. toEpassportException tries the network, parse, null-pointer and
 * server mappings in that order and returns the first non-null result. If none match, it falls
 * back to a generic login failure. One shared instance comes from getInstance, and it checks
 * connectivity through the context captured from EpassportManager when that instance is created.
 */
package com.meituan.epassport.core.error;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.support.annotation.MainThread;

import com.dianping.dppos.R;
import com.google.gson.JsonParseException;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.EpassportManager;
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

public class ErrorTranslator {

  static {
    com.meituan.android.paladin.b.a("621eab372f18ed23e98ef99ca2a2e0f8");
  }

  /**
   * Read once when the singleton is built and never reassigned. If EpassportManager.context is
   * still null at that moment, isNetworkConnected reports offline for the life of the instance.
   */
  private Context context = EpassportManager.context;
  private static String emptyString = "";

  /**
   * Returns the full printed stack trace as a string, or an empty string for null input.
   */
  public static String getStackTrace(Throwable throwable) {
    if (throwable == null) {
      return emptyString;
    }

    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    throwable.printStackTrace(pw);
    return sw.toString();
  }

  /**
   * Holder idiom: INSTANCE is created when the JVM first initializes this nested class, which
   * happens on the first call to getInstance.
   */
  private static class SingletonHolder {
    static ErrorTranslator INSTANCE = new ErrorTranslator();
  }

  public static ErrorTranslator getInstance() {
    return SingletonHolder.INSTANCE;
  }

  @MainThread
  public EpassportException toEpassportException(Throwable throwable) {
    // Tries each mapping in turn and falls back to a generic login failure.
    EpassportException exception;
    // Order matters here. mapNetworkError also returns a result for any unmatched throwable while
    // the device is offline, so an offline parse or server error is reported as a network problem.
    exception = mapNetworkError(throwable);
    if (exception != null) {
      return exception;
    }
    exception = mapParseError(throwable);
    if (exception != null) {
      return exception;
    }
    exception = mapNullPointerError(throwable);
    if (exception != null) {
      return exception;
    }
    exception = mapServerError(throwable);
    if (exception != null) {
      return exception;
    }

    return mapLoginFailure(throwable);
  }

  private EpassportException mapNullPointerError(Throwable throwable) {
    if (throwable instanceof NullPointerException) {
      return new EpassportException(
          throwable, StringUtils.getString(R.string.epassport_operate_fail_exit_retry));
    }
    return null;
  }

  private EpassportException mapNetworkError(Throwable throwable) {
    if (throwable instanceof HttpException) {
      return new EpassportException(
          throwable, StringUtils.getString(R.string.epassport_service_error_retry));
    } else if (throwable instanceof SSLException) {
      return new EpassportException(
          throwable, StringUtils.getString(R.string.epassport_error_net_check_datetime));
    } else if (throwable instanceof SocketException
        || throwable instanceof UnknownHostException) {
      return new EpassportException(
          throwable, StringUtils.getString(R.string.epassport_error_net_check_network));
    } else if (throwable instanceof SocketTimeoutException
        || throwable instanceof ConnectTimeoutException) {
      return new EpassportException(
          throwable, StringUtils.getString(R.string.epassport_error_timeout_retry));
    } else if (!isNetworkConnected(context)) {
      return new EpassportException(null, StringUtils.getString(R.string.epassport_network_unavailable));
    }
    return null;
  }

  private EpassportException mapParseError(Throwable throwable) {
    if (throwable instanceof JsonParseException
        || throwable instanceof JSONException
        || throwable instanceof ParseException) {
      return new EpassportException(
          throwable, StringUtils.getString(R.string.epassport_error_data_parse));
    } else {
      return null;
    }
  }

  private EpassportException mapLoginFailure(Throwable throwable) {
    return new EpassportException(
        throwable, StringUtils.getString(R.string.epassport_login_failure_exit_retry));
  }

  /**
   * Uses the server-supplied message when there is one. When it is null, the one-argument
   * EpassportException constructor is used instead.
   */
  private EpassportException mapServerError(Throwable throwable) {
    if (throwable instanceof ServerException) {
      ServerException exception = (ServerException) throwable;
      if (exception.getErrorMsg() == null) {
        return new EpassportException(throwable);
      }
      return new EpassportException(throwable, exception.getErrorMsg());
    }
    return null;
  }

  /**
   * Reports connected only when a ConnectivityManager exists and its active network is present and
   * connected. A null context or a missing service counts as offline.
   */
  private boolean isNetworkConnected(Context context) {
    if (context != null) {
      ConnectivityManager mConnectivityManager =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (mConnectivityManager == null) {
        return false;
      }
      NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
      return mNetworkInfo != null && mNetworkInfo.isConnected();
    } else {
      return false;
    }
  }
}
