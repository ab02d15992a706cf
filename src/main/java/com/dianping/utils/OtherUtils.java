package com.dianping.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;

/**
 * Phone numbers (check, mask, show grouped), the push effect alert and the page's network error
 * view.
 */
public class OtherUtils {

    private static final String NET_ERROR_TAG = "dpmer_net_error_view";

    /** True for an 11-digit mobile number starting with 1. */
    public static boolean checkPhoneNo(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** The number with its middle four digits hidden: "13812345678" gives "138****5678". */
    public static String encryptPhoneNumber(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** The number grouped for reading: "13812345678" gives "138 1234 5678"; other text stays. */
    public static String setPhoneNo(String phone) {
        if (!checkPhoneNo(phone)) {
            return phone == null ? "" : phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    /** An alert listing each effect of a push ("EffectTitle: EffectValue"). */
    public static void showPushInfoAlert(Activity activity, DPObject[] detailList) {
        if (activity == null || activity.isFinishing() || detailList == null) {
            return;
        }
        StringBuilder message = new StringBuilder();
        for (DPObject detail : detailList) {
            if (detail == null) {
                continue;
            }
            if (message.length() > 0) {
                message.append('\n');
            }
            message.append(detail.getString("EffectTitle")).append(": ").append(detail.getString("EffectValue"));
        }
        new AlertDialog.Builder(activity).setMessage(message.toString()).setPositiveButton("知道了", null).show();
    }

    /** Covers the page with a network error notice; a tap on it calls the listener (to retry). */
    public static void showNetErrorView(Activity activity, View.OnClickListener retry) {
        if (activity == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null || content.findViewWithTag(NET_ERROR_TAG) != null) {
            return;
        }
        TextView error = new TextView(activity);
        error.setTag(NET_ERROR_TAG);
        error.setText("网络不给力，点击重试");
        error.setTextColor(Color.parseColor("#666666"));
        error.setBackgroundColor(Color.parseColor("#F4F4F4"));
        error.setGravity(Gravity.CENTER);
        error.setOnClickListener(retry);
        content.addView(error, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The same for a failure of the given kind: 1, no answer (as above); 2, an answer with nothing in it. */
    public static void showNetErrorView(Activity activity, View.OnClickListener retry, int type) {
        showNetErrorView(activity, retry);
        TextView error = activity == null ? null : (TextView) activity.findViewById(android.R.id.content).findViewWithTag(NET_ERROR_TAG);
        if (error != null && type == 2) {
            error.setText("暂无数据");
        }
    }

    public static void dismissNetErrorView(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View error = content == null ? null : content.findViewWithTag(NET_ERROR_TAG);
        if (error != null) {
            content.removeView(error);
        }
    }
}
