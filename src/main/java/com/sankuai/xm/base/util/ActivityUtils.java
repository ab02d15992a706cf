package com.sankuai.xm.base.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sankuai.xm.base.callback.Callback2;
import com.sankuai.xm.base.lifecycle.LifecycleService;

/**
 * Activity helpers: whether an activity can still be used, whether an intent has a screen to
 * open it, and starting one (for a result, from the top activity).
 */
public class ActivityUtils {
    private static final String RESULT_FRAGMENT_TAG = "xm_activity_result";
    private static final int REQUEST_CODE = 0x5a11;

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return context != null && intent != null
                && context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        return canResolveIntent(context, intent);
    }

    /**
     * Starts the intent's activity; when none can open it, shows the failure text (a string
     * resource id, none when not above 0).
     */
    public static void startActivity(Context context, Intent intent, int failTextRes) {
        if (context == null || intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (failTextRes > 0) {
                Toast.makeText(context, failTextRes, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts the intent from the top activity and hands its result to the callback: the result
     * intent when the screen answers OK, else onFailure with the result code.
     */
    public static void startForResult(Intent intent, Callback2 callback) {
        Activity activity = LifecycleService.getInstance().getTopActivity();
        if (!isActivityAlive(activity)) {
            if (callback != null) {
                callback.onFailure(-1, "no activity to start from");
            }
            return;
        }
        ResultFragment fragment = new ResultFragment();
        fragment.intent = intent;
        fragment.callback = callback;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, RESULT_FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** A fragment without a view that starts the activity and receives its result. */
    public static class ResultFragment extends Fragment {
        Intent intent;
        Callback2 callback;
        private boolean started;

        @Override
        public void onStart() {
            super.onStart();
            if (started || intent == null) {
                return;
            }
            started = true;
            try {
                startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                finish(-1, "no activity for " + intent.getAction(), null);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CODE) {
                finish(resultCode, "result " + resultCode, data);
            }
        }

        @SuppressWarnings("unchecked")
        private void finish(int resultCode, String msg, Intent data) {
            Callback2 cb = callback;
            callback = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (cb == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && data != null) {
                cb.onSuccess(data);
            } else {
                cb.onFailure(resultCode, msg);
            }
        }
    }
}
