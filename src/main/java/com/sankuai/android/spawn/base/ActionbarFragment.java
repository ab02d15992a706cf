package com.sankuai.android.spawn.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * The spawn fragments' base: a support fragment that reaches the action bar and the progress
 * indicator of the activity holding it.
 */
public class ActionbarFragment extends Fragment {

    /** The holding activity's support action bar; null when it has none. */
    public ActionBar getActionBar() {
        FragmentActivity activity = getActivity();
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    public void setProgressBarIndeterminateVisibility(boolean visible) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportProgressBarIndeterminateVisibility(visible);
        } else if (activity != null) {
            activity.setProgressBarIndeterminateVisibility(visible);
        }
    }
}
