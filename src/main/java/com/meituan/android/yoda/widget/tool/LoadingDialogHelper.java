/*
 * Builds and controls a modal loading dialog tied to an Activity. LoadingBuilder.create picks a
 * style subclass that puts a LinearLayout container into an AlertDialog.Builder, setMessage adds a
 * text view only when that style supplies one, and build wraps the created dialog in a helper that
 * holds the activity weakly. showDelayed queues message 11 on a main-looper handler, which shows
 * the dialog 100 ms later only if it is not already visible and the activity is still alive.
 * dismiss drops any queued message before hiding, so a dismiss within those 100 ms cancels a show
 * that has not happened yet.
 */
package com.meituan.android.yoda.widget.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.util.ActivityStateUtil;
import com.meituan.android.yoda.util.DisplayUtils;

import java.lang.ref.WeakReference;

public final class LoadingDialogHelper {

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The dialog may already be visible if it was shown some other way while the message
            // was queued, so showing is skipped then.
            if (msg.what == 11 && !isShowing()) {
                try {
                    Activity activity = activityRef.get();
                    // The activity is checked at delivery time, not at post time, because it can
                    // finish during the delay; showing a dialog on a finished or destroyed
                    // activity is avoided here.
                    if (activity != null && !ActivityStateUtil.isFinishedOrDestroyed(activity)) {
                        dialog.show();
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
    };

    private AlertDialog dialog;
    /**
     * Weak so that a queued show message does not keep a closed activity in memory; build always
     * supplies it through the two-argument constructor.
     */
    private WeakReference<Activity> activityRef;

    static {
        PaladinResources.register("91973fa27b0610db5818f9a91ff7f25b");
    }

    private LoadingDialogHelper(AlertDialog dialog) {
        this.dialog = dialog;
        // Outside touches never close the dialog, while the builders' setCancelable(true) still
        // lets the back key cancel it.
        this.dialog.setCanceledOnTouchOutside(false);
    }

    private LoadingDialogHelper(AlertDialog dialog, Activity activity) {
        this(dialog);
        this.activityRef = new WeakReference<>(activity);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void showDelayed() {
        // Repeated calls before the first show collapse into one queued message, e.g. three calls
        // within 100 ms still give a single show.
        if (!isShowing() && !handler.hasMessages(11)) {
            handler.sendMessageDelayed(handler.obtainMessage(11), 100L);
        }
    }

    public boolean dismiss() {
        // Removed first so a show still waiting in the queue is cancelled; returns true only if a
        // visible dialog was actually hidden.
        handler.removeMessages(11);
        if (isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Vertical, horizontally centred layout holding the inflated progress layout; its initContent
     * adds no text view, so setMessage leaves messageView null and the message is not shown in
     * this style.
     */
    private static class IosLoadingBuilder extends LoadingBuilder {

        /**
         * Sizes are converted from dp once, when the class is first loaded.
         */
        private static final int iconSize = (int) DisplayUtils.dpToPx(30.0F);
        private static final int smallSpacing = (int) DisplayUtils.dpToPx(15.0F);

        private static final int iconMargin = iconSize;
        private static final int textMargin = smallSpacing + (int) DisplayUtils.dpToPx(10.0F);

        private IosLoadingBuilder(@NonNull Activity activity) {
            super(activity);

            container = new LinearLayout(this.activity);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER_HORIZONTAL);

            dialogBuilder = new AlertDialog
                    .Builder(activity, R.style.YodaAlertDialogStyle_IOSLoading)
                    .setCancelable(true)
                    .setView(container);

            ViewGroup group = (ViewGroup) LayoutInflater
                    .from(activity)
                    .inflate(PaladinResources.getResourceId(R.layout.yoda_layout_progress), null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            container.addView(group, params);
        }

        @Override
        LoadingBuilder initContent() {
            return this;
        }

    }

    /**
     * Horizontal layout with a progress bar tinted in the accent color on the left and, once a
     * message is set, a text view to its right.
     */
    private static class HorizontalLoadingBuilder extends LoadingBuilder {

        private static final int horizontalPadding = (int) DisplayUtils.dpToPx(30.0F);
        private static final int verticalPadding = (int) DisplayUtils.dpToPx(20.0F);

        private HorizontalLoadingBuilder(@NonNull Activity activity, int accentColor) {
            super(activity);

            container = new LinearLayout(this.activity);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.CENTER_VERTICAL);
            container.setPadding(
                    horizontalPadding, verticalPadding, horizontalPadding, verticalPadding
            );

            dialogBuilder = new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setView(container);

            ProgressBar progressBar = new ProgressBar(activity);
            ActivityStateUtil.tintProgressBar(progressBar, accentColor);

            LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            pbParams.gravity = Gravity.CENTER_VERTICAL;
            container.addView(progressBar, pbParams);
        }

        @Override
        LoadingBuilder initContent() {
            // Each call appends a new text view; setMessage calls it only when there is no view
            // yet or the current one is detached, so repeated messages reuse one view.
            messageView = new AppCompatTextView(activity);
            LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            msgParams.gravity = Gravity.CENTER_VERTICAL;
            // The gap between spinner and text equals the container's side padding.
            msgParams.leftMargin = horizontalPadding;
            container.addView(messageView, msgParams);

            return this;
        }

    }

    public abstract static class LoadingBuilder {

        protected AlertDialog.Builder dialogBuilder;
        protected LinearLayout container;
        protected TextView messageView;
        protected Activity activity;

        /**
         * Style 0 gives the horizontal builder with the configured accent color; 1 and any other
         * value give the iOS-style builder.
         */
        public static LoadingBuilder create(Activity activity, @IntRange(from = 0, to = 1) int style) {
            switch (style) {
                case 0:
                    return new HorizontalLoadingBuilder(activity, UiConfigManager.getConfig().getAccentColor());
                case 1:
                    return new IosLoadingBuilder(activity);
                default:
                    return new IosLoadingBuilder(activity);
            }
        }

        protected LoadingBuilder(Activity activity) {
            this.activity = activity;
        }

        public LoadingBuilder setMessage(String message) {
            // Null or empty messages are ignored and no text view is created.
            if (!TextUtils.isEmpty(message)) {
                if (messageView == null || messageView.getParent() == null) {
                    initContent();
                }
                if (messageView != null) {
                    messageView.setText(message);
                }
            }
            return this;
        }

        public LoadingDialogHelper build() {
            // Each call creates a new dialog from the same builder and container view.
            return new LoadingDialogHelper(dialogBuilder.create(), activity);
        }

        abstract LoadingBuilder initContent();

    }

}
