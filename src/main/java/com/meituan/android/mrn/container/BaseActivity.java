/*
 * Base activity that shows an optional snackbar passed in the launch intent and pins the font
 * scale to 1.0 on both the activity and application resources. It tracks two lifecycle flags:
 * whether the activity is started, and whether its state has been saved. Up navigation reads the
 * saved-state flag so that onBackPressed is skipped after onSaveInstanceState. The menu key is
 * swallowed, and helpers show or hide a cancelable progress dialog and place a custom right-side
 * button in the support action bar.
 */
package com.meituan.android.mrn.container;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.dianping.dppos.R;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

public class BaseActivity extends RoboActionBarActivity {
    /**
     * Intent extra keys read in onCreate: the message text and its display time.
     */
    public static final String SNACKBAR_MESSAGE = "snackbarMessager";
    public static final String SNACKBAR_MESSAGE_TIME = "snackbarTime";
    private static final String CIPS_DEVMODE = "mrn_devmode";
    /**
     * Storage handle for the dev-mode channel, opened with mode 1 in onCreate.
     */
    private CIPStorageCenter mDevPref;
    /**
     * True between onStart and onStop, exposed to subclasses through isActive().
     */
    private boolean isActive = false;

    /**
     * Set in onSaveInstanceState and cleared in onStart, onResume and onRestoreInstanceState;
     * while it is true, the Up button does not trigger back navigation.
     */
    private boolean mStateSaved = false;
    protected ProgressDialog progressDialog;

    static {
        PaladinResources.register("e4a4d19d04f2ab6270e59e9b3daf47f3");
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String message = intent.getStringExtra(SNACKBAR_MESSAGE);
            // A missing or empty message shows nothing; a message without a time reaches
            // SnackbarBuilder with 0.
            if (!TextUtils.isEmpty(message)) {
                int time = intent.getIntExtra(SNACKBAR_MESSAGE_TIME, 0);
                SnackbarBuilder snackbar = new SnackbarBuilder(this
                        , message
                        , time);
                snackbar.show();
            }
        }
        mDevPref = CIPStorageCenter.instance(getApplicationContext(), CIPS_DEVMODE, 1);

        // Both contexts are updated so that views and sizes resolved through either one see the
        // pinned scale.
        configContextConfiguration(this);
        configContextConfiguration(getApplicationContext());
    }

    // Pin the font scale to 1.0 so the system font size does not change the layout.
    private void configContextConfiguration(Context context) {
        // Any failure is swallowed so that a resources error cannot stop onCreate.
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } catch (Throwable e) {

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mStateSaved = false;
    }


    protected void onStart() {
        super.onStart();
        isActive = true;
        mStateSaved = false;
    }

    protected void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest launch data;
        // onCreate does not run again, so a snackbar message in the new intent is not shown.
        setIntent(intent);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mStateSaved = false;
    }


    protected void onSaveInstanceState(Bundle outState) {
        // Set before calling super so the flag is already true while the framework saves state.
        mStateSaved = true;
        super.onSaveInstanceState(outState);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up press is reported as handled even when back is skipped because the activity
            // is finishing or its state is saved.
            if (!isFinishing() && !mStateSaved) {
                onBackPressed();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // The menu key is consumed and does nothing.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    protected boolean isActive() {
        return isActive;
    }

    protected void showProgressDialog(int idResource) {
        // Does nothing while finishing; otherwise it overwrites progressDialog with a new dialog
        // that outside touches cannot close but the back key can cancel.
        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(
                    this,
                    "",
                    getString(idResource));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // Subclasses attach a cancel listener by overriding getProgressOnCancelListener; with
            // the default null, no listener is set.
            if (null != getProgressOnCancelListener()) {
                progressDialog.setOnCancelListener(getProgressOnCancelListener());
            }
        }
    }

    protected DialogInterface.OnCancelListener getProgressOnCancelListener() {
        return null;
    }

    protected void hideProgressDialog() {
        // Dismisses only the most recently shown dialog, and the field keeps its reference
        // afterwards.
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void addActionBarRightButton(int resId, final View.OnClickListener listner) {
        addActionBarRightButton(getText(resId), listner);
    }

    protected void addActionBarRightButton(CharSequence text, final View.OnClickListener listner) {
        // The inflated layout must contain a Button with id text; the new view replaces any custom
        // view already in the action bar, so only one right button shows at a time.
        View view = getLayoutInflater().inflate(PaladinResources.resolve(R.layout.mrn_common_actionbar_button), null);
        Button button = (Button) view.findViewById(com.dianping.dppos.R.id.text);
        button.setText(text);
        button.setOnClickListener(listner);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(Gravity.RIGHT);
        actionBar.setCustomView(view, layoutParams);
    }
}
