/*
 * Opens the phone dialer with a number already filled in. A null context does nothing, and any
 * failure is logged and shown as a toast instead of being thrown.
 */
package com.meituan.epassport.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    static {
        b.a("fa22b9716baaaf40538c26401ad48734");
    }

    public static void startDialActivity(Context context, String phone) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // A null phone becomes the text "tel:null". ACTION_DIAL only shows the number, so the
            // user still places the call.
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ae) {
            Log.e(TAG, "Can't find android.intent.action.DIAL");
            // A device with no activity for ACTION_DIAL gets a dialer-specific message; every
            // other throwable gets the generic one.
            ToastUtils.show(context, context.getString(R.string.epassport_not_dial));
        } catch (Throwable te) {
            Log.e(TAG, te.toString());
            ToastUtils.show(context, context.getString(R.string.epassport_unknown_error));
        }

    }
}
