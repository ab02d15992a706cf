package com.meituan.doraemon.component.imagepicker.widgets;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A panel shown as a fragment over its host's container; removeSelf takes it away again.
 */
public class BaseDialogFragment extends Fragment {

    public void removeSelf() {
        FragmentManager manager = getFragmentManager();
        if (manager != null && isAdded()) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
