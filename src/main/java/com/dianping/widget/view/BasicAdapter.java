package com.dianping.widget.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.widget.LoadingErrorView;

/**
 * Base of the app's list adapters: besides their data rows, lists show a loading row, an error
 * row with retry and an empty row, which these helpers make. EMPTY, LOADING and ERROR are the
 * items that stand for those rows.
 */
public abstract class BasicAdapter extends BaseAdapter {

    public static final Object EMPTY = new Object();
    public static final Object LOADING = new Object();
    public static final Object ERROR = new Object();
    public static final Object LAST_EXTRA = new Object();

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** A row with a spinner, shown while the next page loads. */
    protected View getLoadingView(ViewGroup parent, View convertView) {
        if (convertView != null && convertView.getTag() == LOADING) {
            return convertView;
        }
        Context context = parent.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        int pad = dp(context, 12);
        row.setPadding(pad, pad, pad, pad);
        row.addView(new ProgressBar(context), new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24)));
        TextView text = new TextView(context);
        text.setText("载入中...");
        text.setPadding(pad, 0, 0, 0);
        row.addView(text);
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setTag(LOADING);
        return row;
    }

    /** A row with the error message; tapping it calls retry. */
    protected View getFailedView(String message, LoadingErrorView.LoadRetry retry, ViewGroup parent, View convertView) {
        LoadingErrorView view;
        if (convertView instanceof LoadingErrorView && convertView.getTag() == ERROR) {
            view = (LoadingErrorView) convertView;
        } else {
            view = new LoadingErrorView(parent.getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setTag(ERROR);
        }
        view.setErrorMessage(message);
        view.setCallBack(retry);
        return view;
    }

    /** A row saying the list is empty: the message, or the default one when there is none. */
    protected View getEmptyView(String message, String defaultMessage, ViewGroup parent, View convertView) {
        TextView view;
        if (convertView instanceof TextView && convertView.getTag() == EMPTY) {
            view = (TextView) convertView;
        } else {
            Context context = parent.getContext();
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(0xFF999999);
            int pad = dp(context, 32);
            view.setPadding(pad, pad, pad, pad);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setTag(EMPTY);
        }
        view.setText(message == null || message.length() == 0 ? defaultMessage : message);
        return view;
    }
}
