/*
 * Asks for the read and write contacts permissions as soon as the activity is created and reports
 * the outcome to a listener taken from ObjectHolder under a key sent in the intent. The system
 * answers in onRequestPermissionsResult, which calls the listener with a granted flag and then
 * closes the activity.
 */
package com.meituan.android.mtnb.system;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.meituan.android.mtnb.ObjectHolder;
import com.sankuai.xm.base.util.permission.PermissionUtils;

public class RequestPermissionActivity extends Activity {
    public static final String REQUEST_CONTACTS = "request_contacts_permission";
    /**
     * Request code that ties the result callback to the request made in onCreate.
     */
    private static final int REQUEST_CONTACT_PERMISSION = 0;
    private ContactsPermissionListener listener;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // The extra is a key passed to ObjectHolder.take; only a result of type ContactsPermissionListener is kept, so a missing
            // intent or any other result leaves the listener null.
            Object listener = ObjectHolder.take(getIntent().getStringExtra(REQUEST_CONTACTS));
            if (listener instanceof ContactsPermissionListener) {
                this.listener = (ContactsPermissionListener) listener;
            }
        }
        // Runs whether or not a listener was found, so the prompt still appears when nobody will
        // hear the result.
        ActivityCompat.requestPermissions(this,
                new String[] { Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS }, REQUEST_CONTACT_PERMISSION);
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CONTACT_PERMISSION:
                // Reports true only when isAllGranted accepts every entry of grantResults, so
                // granting just one of the two permissions counts as a denial.
                if (PermissionUtils.isAllGranted(grantResults)) {
                    requestCallback(true);
                } else {
                    requestCallback(false);
                }
                // Closes the activity only for its own request code, and only after the listener
                // has been called.
                finish();
                break;
            default:
                break;
        }
    }

    private void requestCallback(boolean isGranted) {
        if (listener != null) {
            listener.onResult(isGranted);
        }
    }
}
