/*
 * Opens the system dialer with a phone number filled in, and reports failures to the user through
 * a toast instead of throwing.
 */
package com.meituan.epassport.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dianping.dppos.R;

/**
 * 拨打电话
 */
public class DialUtil {

    static {
        com.meituan.android.paladin.b.a("fa22b9716baaaf40538c26401ad48734");
    }

    private static final java.lang.String logTag = DialUtil.class.getSimpleName();

    /**
     * 跳转拨号界面
     */
    public static void dial(Context context, java.lang.String phone) {
        // A null context returns silently, since both the intent launch and the toast text need
        // it.
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // A null phone is concatenated as "tel:null".
            intent.setData(Uri.parse("tel:" + phone));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(logTag, "Can't find android.intent.action.DIAL");
            ToastUtils.show(context, context.getString(R.string.epassport_not_dial));
        } catch (java.lang.Throwable e) {
            Log.e(logTag, e.toString());
            ToastUtils.show(context, context.getString(R.string.epassport_unknown_error));
        }
    }
}
