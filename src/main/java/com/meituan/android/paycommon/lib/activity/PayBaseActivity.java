/*
 * Base activity for the payment screens. onCreate sets a theme before super.onCreate: the
 * provider's theme if checkProviderResource returns a non-negative id, otherwise PaymentTheme. It
 * then sets the window background and the action bar. Start, resume and stop are forwarded to
 * Statistics, and resume also writes a page track on the "pay" channel. One progress dialog at a
 * time is shown and hidden through showProgress/hideProgress, both guarded by the isDestroyed flag
 * that onDestroy sets.
 */
package com.meituan.android.paycommon.lib.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.config.MTPayProvider;
import com.meituan.android.paycommon.lib.utils.ActionBarConfigUtil;
import com.meituan.android.paycommon.lib.utils.ViewUtils;

/**
 * Activity基类
 */
public class PayBaseActivity extends ActionBarActivity {

    private ProgressDialog progressDialog;
    protected boolean isDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = ViewUtils.checkProviderResource(MTPayProvider.ResourceId.THEME);
        if (theme < 0) {
            theme = R.style.PaymentTheme;
        }
        // The theme has to be in place before super.onCreate so the views created from then on use
        // it.
        setTheme(theme);

        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.color.paycommon__background_color);
        ActionBarConfigUtil.configActionBar(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.onResume(this);
        Channel channel = Statistics.getChannel("pay");
        // By default the track is "/" plus the simple class name; for a subclass named
        // PaySuccessActivity it is "/PaySuccessActivity". Subclasses may override getPageTrack.
        channel.writePageTrack(getPageTrack(), "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Statistics.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Statistics.onStop(getApplicationContext());
    }

    public void showProgress() {
        showProgress(getString(R.string.paycommon__loading));
    }

    public void showProgress(String message) {
        showProgress(message, true);
    }

    public void showProgress(String message, boolean cancelable) {
        // A call while a dialog is already showing is ignored, so the first dialog's message and
        // cancelable setting stay in effect.
        if (!isDestroyed && (progressDialog == null || !progressDialog.isShowing())) {
            progressDialog = ProgressDialog.show(this, "", message);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(cancelable);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void hideProgress() {
        if (!isDestroyed && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the field lets the next showProgress build a new dialog.
            progressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean ret;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    public String getPageTrack() {
        return "/" + getClass().getSimpleName();
    }

    @Override
    protected void onDestroy() {
        // hideProgress has to run before the flag is set, because it does nothing once isDestroyed
        // is true.
        hideProgress();
        isDestroyed = true;
        super.onDestroy();
    }

    /**
     * Reports this class's own flag, which becomes true from onDestroy on.
     */
    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }
}
