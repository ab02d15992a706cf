/*
 * Checks each requested permission first and answers true at once when every one is already
 * granted. Otherwise a view-less PermissionsFragment, added to the activity once and then found
 * again by its tag, makes the system request and sends the user's answer through a PublishSubject
 * it holds until the answer comes. An activity that is not a FragmentActivity gets false without
 * the user being asked.
 */
package com.dianping.parrot.kit.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Asks the user for runtime permissions from an activity and answers, as an Observable, whether
 * all were granted: at once when they already are, else after the user's choice.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        // Starts true and ANDs in each check, so an empty permission list counts as granted.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            return Observable.just(true);
        }
        if (!(activity instanceof FragmentActivity)) {
            return Observable.just(false);
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            // Committed at once so the fragment is attached before requestPermissions is called on
            // it, and so a second request finds it by its tag instead of adding another.
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        PublishSubject<Boolean> result = PublishSubject.create();
        // The fragment holds one subject, and only the latest request's subject gets the answer.
        fragment.result = result;
        fragment.requestPermissions(permissions, 42);
        // A PublishSubject does not replay, so a subscriber that arrives after the answer gets
        // nothing.
        return result;
    }

    /** A fragment without a view that receives the permission answer. */
    public static class PermissionsFragment extends Fragment {
        PublishSubject<Boolean> result;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Granted only when there is one result per permission and each result is
            // PERMISSION_GRANTED; an empty result for a non-empty request gives false.
            boolean granted = grantResults.length == permissions.length;
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            if (result != null) {
                result.onNext(granted);
                result.onCompleted();
                // Dropped after completing, so a later answer with no new request reaches no
                // subject.
                result = null;
            }
        }
    }
}
