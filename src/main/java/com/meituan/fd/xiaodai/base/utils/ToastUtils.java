/*
 * Shows short toast messages through one shared instance. init must supply a Context before any
 * show call, and a single Toast object is reused so that repeated calls change its text instead of
 * creating a new toast each time.
 */
package com.meituan.fd.xiaodai.base.utils;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.widget.Toast;

import com.meituan.fd.xiaodai.base.exception.InvalidInitException;

/**
 * xd的toast
 */
@Keep
public class ToastUtils {
    private static class SingletonHolder {
        /**
         * The holder class is loaded only on the first getInstance call, so the single instance is
         * created lazily and the class loader makes that creation thread-safe.
         */
        public static final ToastUtils INSTANCE = new ToastUtils();
    }

    private Context context;

    private Toast toast;

    static {
        com.meituan.android.paladin.b.a("9cd3effde270be19f671db5e909313a3");
    }

    private ToastUtils() {
    }

    public void init(Context context) {
        this.context = context;
    }


    public static ToastUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void show(int strId) {
        if (context == null) {
            throw new InvalidInitException("必须初始化context");
        }
        // Resource ids of zero or below are ignored silently. Any other id is resolved to a string
        // with the init context and passed on to show(String).
        if (strId <= 0) return;
        show(context.getString(strId));
    }

    public void show(String msg) {
        if (context == null) {
            throw new InvalidInitException("必须初始化context");
        }
        if (TextUtils.isEmpty(msg)) return;
        // The Toast is created on the first non-empty message. Later calls only replace its text
        // before showing it again.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}
