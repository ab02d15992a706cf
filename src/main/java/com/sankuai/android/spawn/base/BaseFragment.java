/*
 * Base fragment that looks up the shared user-locked handler when created and sends exceptions to
 * it. It also shows and hides an indeterminate progress dialog, can put a text button on the right
 * of the action bar, and tracks a content-shown flag that it reports to the nearest Witnessable
 * owner.
 */
package com.sankuai.android.spawn.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.sankuai.android.spawn.SpawnConfig;
import com.sankuai.android.spawn.roboguice.RoboFragment;
import com.sankuai.android.spawn.utils.UserLockedExceptionHandler;

public class BaseFragment extends RoboFragment {

    private UserLockedExceptionHandler userLockedExceptionHandler;
    protected ProgressDialog progressDialog;
    protected boolean contentShown = false;

    static {
        b.a("fe4dff61d86360a274de62fd1722fa91");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is read once per creation. If it is null at that point,
        // handleUserLockException does nothing for this instance.
        userLockedExceptionHandler = SpawnConfig.getUserLockedHandler();
    }

    public boolean isContentShown() {
        return contentShown;
    }

    protected void showProgressDialog(int resId) {
        // Each call replaces the stored dialog, so hideProgressDialog only reaches the most recent
        // one. Back can cancel it, but touching outside it cannot.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(resId));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    protected void hideProgressDialog() {
        // Dismissing is skipped once the fragment is no longer added. An IllegalArgumentException
        // from dismiss is only logged.
        if (progressDialog != null && progressDialog.isShowing() && isAdded()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e("progressDialog", e.getMessage());
            }
        }
    }

    protected void handleUserLockException(Exception e) {
        if (userLockedExceptionHandler != null) {
            userLockedExceptionHandler.handle(getActivity(), e);
        }
    }

    /**
     * By default every exception goes only to the user-lock handler, if one is set.
     */
    protected void handleException(Exception exception) {
        handleUserLockException(exception);
    }

    protected void addActionBarRightButton(int textResId, View.OnClickListener onClickListener) {
        // Without an activity there is no inflater to build the button, so nothing is added.
        if (getActivity() == null) {
            return;
        }
        View view = getActivity().getLayoutInflater().inflate(b.a(R.layout.actionbar_button), null);
        Button button = (Button) view.findViewById(R.id.text);
        button.setText(textResId);
        button.setOnClickListener(onClickListener);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // This replaces any custom view already on the action bar.
        actionBar.setCustomView(view, new ActionBar.LayoutParams(Gravity.RIGHT));
    }

    protected void setContentShown(boolean isContentShown) {
        this.contentShown = isContentShown;
        Witnessable witnessable = null;
        // The parent fragment is checked first, then the target fragment, then the activity, and
        // only the first Witnessable found is notified. For example, a fragment in a Witnessable
        // parent inside a Witnessable activity notifies only the parent.
        if (getParentFragment() instanceof Witnessable) {
            witnessable = (Witnessable) getParentFragment();
        } else if (getTargetFragment() instanceof Witnessable) {
            witnessable = (Witnessable) getTargetFragment();
        } else if (getActivity() instanceof Witnessable) {
            witnessable = (Witnessable) getActivity();
        }
        // The owner is notified on every call, even when the flag is unchanged.
        if (witnessable != null) {
            witnessable.witness();
        }
    }

}
