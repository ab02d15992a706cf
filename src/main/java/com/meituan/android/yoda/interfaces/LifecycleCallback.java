package com.meituan.android.yoda.interfaces;

import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * A fragment's share of its activity's events: back press, activity results and permission
 * answers. Each does nothing unless the fragment needs it.
 */
public interface LifecycleCallback {

    /** @return true when the fragment took the back press. */
    default boolean onActivityBackPressed() {
        return false;
    }

    default void onActivityResulted(int requestCode, int resultCode, Intent data) {
    }

    default void onActivityRequestPermissionsResulted(int requestCode, @NonNull String[] permissions,
                                                      @NonNull int[] grantResults) {
    }
}
