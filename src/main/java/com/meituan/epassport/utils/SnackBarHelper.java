/*
 * Shows ToastBuilder snackbars described by a fluent Builder. A Builder with a bound view is shown
 * once on that view. Otherwise it is shown on the calling Activity's content view and queued in a
 * lazily created singleton. That singleton listens to Activity lifecycle callbacks, re-shows
 * queued entries on each newly resumed Activity, and prunes them once they expire.
 */
package com.meituan.epassport.utils;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.ui.widget.ToastBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Snack bar helper; snack bars without a bound view are shown again
 * on activities resumed within a short time after being requested.
 */

public class SnackBarHelper {
    static {
        b.a("3f4106946034cfc5784acd4c2d1bc34c");
    }

    /**
     * Expiry window for queued entries. An entry requested at t is shown again on an Activity
     * resumed at t+800 ms, but is removed on the first lifecycle pass after t+1000 ms.
     */
    private static final long THRESHOLD_TIME_MS = 1000L;

    /**
     * Created on the first show call. The Activity passed in is used only to reach the Application
     * and is not stored.
     */
    private static SnackBarHelper sInstance;

    /**
     * Entries without a bound view, newest first, since new entries are inserted at index 0.
     */
    private List<Builder> mSnackBarBuilders;

    private Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Iterates from the end so that removing an entry by index does not skip the next one.
            for (int index = mSnackBarBuilders.size() - 1; index >= 0; index--) {
                final Builder builder = mSnackBarBuilders.get(index);
                if (System.currentTimeMillis() - builder.mStartTimeMs > THRESHOLD_TIME_MS) {
                    mSnackBarBuilders.remove(index);
                    continue;
                }

                // Skips the Activity the entry was last shown on. showWithActivity then records
                // the new Activity, so each entry appears at most once per resumed Activity.
                if (builder.mActivityReference != null && builder.mActivityReference.get() == activity) {
                    continue;
                }

                showWithActivity(builder, activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only expired entries are pruned here. Entries still inside the window survive the
            // Activity's destruction.
            for (int index = mSnackBarBuilders.size() - 1; index >= 0; index--) {
                Builder builder = mSnackBarBuilders.get(index);
                if (System.currentTimeMillis() - builder.mStartTimeMs > THRESHOLD_TIME_MS) {
                    mSnackBarBuilders.remove(index);
                }
            }
        }
    };

    private SnackBarHelper(Activity activity) {
        mSnackBarBuilders = new ArrayList<>();
        // The callbacks are registered on the Application, so they outlive the Activity that
        // triggered creation.
        activity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    private static SnackBarHelper getInstance(Activity activity) {
        if (sInstance == null) {
            synchronized (SnackBarHelper.class) {
                if (sInstance == null) {
                    sInstance = new SnackBarHelper(activity);
                }
            }
        }

        return sInstance;
    }

    private void show(Builder builder, Activity activity) {
        // A bound view bypasses the queue, so that message appears only on that view and is never
        // repeated.
        if (builder.mView != null) {
            show(builder, builder.mView);

        } else {
            // The timestamp is set when the message is queued and starts the expiry window.
            builder.mStartTimeMs = System.currentTimeMillis();
            mSnackBarBuilders.add(0, builder);
            showWithActivity(builder, activity);
        }
    }

    private static void show(Builder builder, View view) {
        // duration: 0 = long, -1 = short
        ToastBuilder snackbar = new ToastBuilder(view, builder
                .mMessage, builder.mDisplayLongTime ? 0 : -1);
        // The top image is added only when addTopView was called with hasView true.
        if (builder.mHasView) {
            ImageView topView = new ImageView(view.getContext());
            topView.setImageResource(builder.mImageId);
            snackbar.setTopView(topView);
        }

        // A gravity of 0 means none was set. The snackbar then sits at bottom center with a bottom
        // margin of 200, and any margins set on the Builder are ignored.
        if (builder.mGravity == 0) {
            snackbar.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            snackbar.setMargins(0, 0, 0, 200);
        } else {
            snackbar.setGravity(builder.mGravity);
            // ToastBuilder receives the margins as left, top, right, bottom, while
            // Builder.setMargins takes them as left, right, top, bottom.
            snackbar.setMargins(builder.mMarginsLeft, builder.mMarginsTop, builder.mMarginsRight,
                    builder.mMarginsBottom);
        }

        snackbar.show();
    }

    private static void showWithActivity(Builder builder, Activity activity) {
        // Records the target Activity weakly, so a queued entry does not keep it alive.
        builder.mActivityReference = new WeakReference<>(activity);
        View view = activity.findViewById(android.R.id.content);
        show(builder, view);
    }

    public static class Builder {

        private WeakReference<Activity> mActivityReference;

        private View mView;

        private String mMessage;

        /**
         * -1 means no string resource was given.
         */
        private int mMessageId = -1;

        private boolean mDisplayLongTime = false;

        private long mStartTimeMs;

        private int mImageId;

        private boolean mHasView;

        private int mGravity;

        private int mMarginsLeft;

        private int mMarginsRight;

        private int mMarginsTop;

        private int mMarginsBottom;

        public Builder bindActivity(Activity activity) {
            // Looks up the content view at bind time, so the snackbar is shown on that view even
            // if shown later.
            return bindView(activity.findViewById(android.R.id.content));
        }

        public Builder bindFragment(Fragment fragment) {
            // Binds to the Fragment's root view as it is at this call. If the view is null, the
            // Builder counts as unbound and uses the queued path.
            return bindView(fragment.getView());
        }

        public Builder bindView(View view) {
            mView = view;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setMessageId(int messageId) {
            mMessageId = messageId;
            return this;
        }

        public Builder longTime() {
            mDisplayLongTime = true;
            return this;
        }

        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder addTopView(int id, boolean hasView) {
            mImageId = id;
            mHasView = hasView;
            return this;
        }

        public Builder setMargins(int left, int right, int top, int bottom) {
            mMarginsLeft = left;
            mMarginsRight = right;
            mMarginsTop = top;
            mMarginsBottom = bottom;
            return this;
        }

        public void show(Activity activity) {
            // Explicit text wins over the resource id. A missing resource is ignored and leaves
            // the message empty.
            if (TextUtils.isEmpty(mMessage) && mMessageId != -1) {
                try {
                    mMessage = activity.getResources().getString(mMessageId);
                } catch (Resources.NotFoundException exception) {
                    //ignore
                }
            }

            // Nothing is shown or queued when no message could be resolved.
            if (TextUtils.isEmpty(mMessage)) {
                return;
            }

            // Also creates the singleton on first use, which registers the lifecycle callbacks.
            getInstance(activity).show(this, activity);
        }
    }
}
