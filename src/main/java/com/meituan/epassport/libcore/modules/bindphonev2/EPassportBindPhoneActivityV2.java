/*
 * Hosts the bind-phone fragment and decides how the page ends. It installs a callback that on a
 * successful bind shows a toast, sets RESULT_OK and finishes. On skip, the callback sets RESULT_OK
 * and finishes while still letting the fragment run its own exit path. Back press also reports
 * RESULT_OK.
 */
package com.meituan.epassport.libcore.modules.bindphonev2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.utils.ToastUtils;

/**
 * @description: 手机绑定页
 */
public class EPassportBindPhoneActivityV2 extends BaseActivity {

    static {
        PaladinResources.register("99120e2364235c10fab74507e5e27482");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EPassportBindPhoneFragmentV2 fragment =
                EPassportBindPhoneFragmentV2.instance();
        // Installed before the commit, so it replaces the fragment's default callback before any
        // bind or skip event can arrive.
        fragment.setBindPhoneCallback(new BindPhoneCallback() {
            @Override
            boolean onBindSuccess() {
                ToastUtils.show(EPassportBindPhoneActivityV2.this,
                        getString(R.string.epassport_phone_bind_success));
                setResult(RESULT_OK);
                finish();
                // True tells the fragment not to show its own toast or finish again.
                return true;
            }

            @Override
            boolean onSkip() {
                setResult(RESULT_OK);
                finish();
                // False lets the fragment's onSkipBind still call its gotoNextPage after this.
                return false;
            }
        });
        // Window features must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(PaladinResources.resolve(R.layout.epassport_activity_bind_mobile));
        // Runs the replace synchronously and without throwing if the activity state was already
        // saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commitNowAllowingStateLoss();
    }

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The caller receives RESULT_OK on back as well as on bind or skip.
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }
}
