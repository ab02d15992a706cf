/*
 * Single stateless click listener that finishes the FragmentActivity hosting the clicked view,
 * through SimpleActionBar.finishActivity.
 */
package com.meituan.epassport.core.view.business;

import android.view.View;

final class FinishActivityClickListener implements View.OnClickListener {
    /**
     * The listener holds no state, so one shared instance serves every view.
     */
    private static final FinishActivityClickListener instance = new FinishActivityClickListener();

    private FinishActivityClickListener() {

    }

    public static View.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(final View v) {
        SimpleActionBar.finishActivity(v);
    }
}
