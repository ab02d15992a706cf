/*
 * requestPermissions checks every permission. When all are granted, it answers the listener at
 * once. Otherwise it stores the listener in the static pending map under a new key and starts
 * PermissionActivity with that key. The activity asks the system, checks each permission again and
 * calls onResult, which takes the listener out by key and calls it. Only the int key travels in
 * the intent, so the listener itself never has to be put into an Intent.
 */
package com.dianping.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks and requests runtime permissions from any Context. Permissions already granted are
 * answered at once; the others are asked through {@link PermissionActivity}, which shows the
 * rationale of a permission the user refused before, and hands the result back to the listener.
 */
public class PermissionCheckHelper {

    public interface PermissionCallbackListener {
        void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults);
    }

    private static final PermissionCheckHelper INSTANCE = new PermissionCheckHelper();

    /**
     * Guarded by its own monitor; nextKey is changed only while that lock is held.
     */
    private static final Map<Integer, PermissionCallbackListener> pending = new HashMap<Integer, PermissionCallbackListener>();
    /**
     * Starts at 0, so the first key is 1. The default 0 that PermissionActivity reads for a
     * missing extra matches no stored key.
     */
    private static int nextKey;

    public static PermissionCheckHelper instance() {
        return INSTANCE;
    }

    /**
     * Checks against this process's own pid and uid.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** True while a request waits for the user's answer. */
    public synchronized boolean isPending() {
        synchronized (pending) {
            return !pending.isEmpty();
        }
    }

    public void requestPermission(Context context, int requestCode, String[] permissions, String[] rationales,
                                  PermissionCallbackListener listener) {
        requestPermissions(context, requestCode, permissions, rationales, listener);
    }

    public void requestPermissions(Context context, int requestCode, String[] permissions, String[] rationales,
                                   PermissionCallbackListener listener) {
        // results stays aligned with permissions. For {CAMERA, LOCATION} with only CAMERA granted,
        // results is {GRANTED, DENIED} and missing is {LOCATION}.
        int[] results = new int[permissions.length];
        List<String> missing = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            results[i] = isPermissionGranted(context, permissions[i]) ? PackageManager.PERMISSION_GRANTED
                    : PackageManager.PERMISSION_DENIED;
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                missing.add(permissions[i]);
            }
        }
        // An empty permissions array lands here too: the listener gets empty arrays and no
        // activity starts.
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onPermissionCheckCallback(requestCode, permissions, results);
            }
            return;
        }
        int key;
        synchronized (pending) {
            key = ++nextKey;
            // A null listener is stored as well; onResult then finds null and calls nothing.
            pending.put(key, listener);
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("requestCode", requestCode);
        // The whole array is sent, not just the missing ones, so the activity's results line up
        // with the caller's array.
        intent.putExtra("permissions", permissions);
        intent.putExtra("rationales", rationales);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context without NEW_TASK throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    void onResult(int key, int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallbackListener listener;
        synchronized (pending) {
            // Removing the entry means a second result for the same key finds nothing and is
            // ignored.
            listener = pending.remove(key);
        }
        if (listener != null) {
            listener.onPermissionCheckCallback(requestCode, permissions, grantResults);
        }
    }

    /**
     * Asks the system for the permissions of one request, after the rationale of any the user
     * refused before, and reports the answer.
     */
    public static class PermissionActivity extends Activity {
        private int key;
        private int requestCode;
        private String[] permissions;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            key = getIntent().getIntExtra("key", 0);
            requestCode = getIntent().getIntExtra("requestCode", 0);
            permissions = getIntent().getStringArrayExtra("permissions");
            String[] rationales = getIntent().getStringArrayExtra("rationales");
            StringBuilder rationale = new StringBuilder();
            // The loop stops at the shorter of the two arrays, and a null rationales array skips
            // it. A rationale is shown only if it is not empty and the system reports that the
            // user refused that permission before.
            for (int i = 0; rationales != null && i < permissions.length && i < rationales.length; i++) {
                if (!TextUtils.isEmpty(rationales[i]) && shouldShowRequestPermissionRationale(permissions[i])) {
                    rationale.append(rationales[i]).append('\n');
                }
            }
            if (rationale.length() == 0) {
                // With nothing to explain, the system prompt comes up with no dialog first.
                requestPermissions(permissions, requestCode);
                return;
            }
            // The dialog cannot be cancelled and has only an OK button, so the only way out is on
            // to the system prompt.
            new AlertDialog.Builder(this)
                    .setMessage(rationale.toString().trim())
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(permissions, requestCode);
                        }
                    }).show();
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] asked, int[] grantResults) {
            // Ignores the system's arrays, which can be empty when a request is interrupted, and
            // checks each stored permission again. This keeps the results aligned with the
            // permissions.
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                results[i] = isPermissionGranted(this, permissions[i]) ? PackageManager.PERMISSION_GRANTED
                        : PackageManager.PERMISSION_DENIED;
            }
            // The activity finishes first; the listener is then called on the main thread, where
            // this callback runs.
            finish();
            instance().onResult(key, requestCode, permissions, results);
        }
    }
}
