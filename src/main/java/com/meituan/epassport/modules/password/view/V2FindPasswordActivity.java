/*
 * Runs a password or tenant recovery flow as a fixed sequence of fragments chosen by launch_type,
 * shown one at a time in the container. Each fragment reports back through StepCallback. onNext
 * takes the current fragment's map and hands that same object to the next fragment before showing
 * it, so data gathered in one step is seen by later ones. onFinish returns part_key and login as
 * the activity result. It then finishes, calls the global forgot callback, or shows a success
 * dialog. Setup must read the mode before building the title and the fragments.
 */
package com.meituan.epassport.modules.password.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.extra.UiUtils;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.modules.password.contract.LoadingView2;
import com.meituan.epassport.modules.password.contract.StepCallback;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class V2FindPasswordActivity extends BaseActivity implements StepCallback {

    /**
     * The mode sets the steps. Mode 1 runs tenant-and-account check, SMS code and reset. Mode 2
     * runs SMS check, account list and reset. Mode 3 runs SMS check and account list only.
     */
    private int mMode = 1;

    private List<Fragment> mFragmentList;

    /**
     * Position in mFragmentList of the fragment currently shown. It only moves forward.
     */
    private int index = 0;

    static {
        com.meituan.android.paladin.b.a("");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView(com.meituan.android.paladin.b.a(R.layout.epassport_v2_activity_find_password), true);

        showBackButton();

        setBackButtonImage(ThemeHolder.theme.getBackIcon());

        // initParams must run first, because initView and initFragments both branch on mMode.
        initParams();

        initView();

        initFragments();

        showBiz();
    }

    private void initParams() {

        if (getIntent() != null) {
            mMode = getIntent().getIntExtra("launch_type", 1);
        }
    }

    private void initView() {

        setToolbarTitle(getTitleByMode());
    }

    @StringRes
    private int getTitleByMode() {
        switch (mMode) {
            case 3:
                return R.string.epassport_forget_tenant;
            case 2:
                return R.string.epassport_forget_acc_pw;
            case 1:
            default:
                return R.string.epassport_forget_password;
        }
    }

    private void initFragments() {
        mFragmentList = new ArrayList<>();

        switch (mMode) {
            case 1:
                VerifyTenantAndAccountFragment tenantFragment = VerifyTenantAndAccountFragment
                        .newInstance(mMode);
                // Every fragment gets this activity as its step callback, which is how onNext and
                // onFinish are reached.
                tenantFragment.setOnStepCallBack(this);
                mFragmentList.add(tenantFragment);

                VerifySmsCodeForAccountFragment smsCodeFragment = VerifySmsCodeForAccountFragment
                        .newInstance(mMode);
                smsCodeFragment.setOnStepCallBack(this);
                mFragmentList.add(smsCodeFragment);

                ResetPasswordFragment resetFragment = ResetPasswordFragment.newInstance(mMode);
                resetFragment.setOnStepCallBack(this);
                mFragmentList.add(resetFragment);
                break;
            case 2:
                VerifySmsFragment fragment = VerifySmsFragment.newInstance(mMode);
                fragment.setOnStepCallBack(this);
                mFragmentList.add(fragment);

                AccountInfoListFragment listFragment = AccountInfoListFragment.newInstance(mMode);
                listFragment.setOnStepCallBack(this);
                mFragmentList.add(listFragment);

                ResetPasswordFragment frag = ResetPasswordFragment.newInstance(mMode);
                frag.setOnStepCallBack(this);
                mFragmentList.add(frag);
                break;
            case 3:
                VerifySmsFragment fragment1 = VerifySmsFragment.newInstance(mMode);
                fragment1.setOnStepCallBack(this);
                mFragmentList.add(fragment1);

                AccountInfoListFragment listFragment1 =
                        AccountInfoListFragment.newInstance(mMode);
                listFragment1.setOnStepCallBack(this);
                mFragmentList.add(listFragment1);
                break;

        }
    }

    private void showBiz() {
        UiUtils.hideKeyboard(V2FindPasswordActivity.this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The first step appears without animation; later steps slide in from the right.
        if (index != 0) {
            ft.setCustomAnimations(R.anim.epassport_in_from_right, R.anim.epassport_out_to_left);
        }
        // Only the current step's fragment is attached, while earlier ones stay in the list as
        // objects. commitAllowingStateLoss lets the switch go ahead even after the activity's
        // state has been saved.
        ft.replace(R.id.container, mFragmentList.get(index), null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onNext() {
        // The map is read before index moves, so it comes from the step that just finished.
        Map<String, String> map = ((LoadingView2) mFragmentList.get(index)).getMap();

        int count = mFragmentList.size();

        // On the last step index stays put, so the map is set back on the same fragment and that
        // fragment is shown again.
        if (index < count - 1) {
            index++;
        }

        ((LoadingView2) mFragmentList.get(index)).setMap(map);

        showBiz();
    }

    @Override
    public void onFinish() {

        Map<String, String> map = ((LoadingView2) mFragmentList.get(index)).getMap();

        Intent data = new Intent();
        // Both values come from the current step's map. In mode 3 they are what
        // AccountInfoListFragment wrote when an account was selected.
        data.putExtra("tenant", map.get("part_key"));
        data.putExtra("login", map.get("login"));

        setResult(RESULT_OK, data);

        // Mode 3 closes right away with the result. Other modes first report the reset.
        if (mMode == 3) {
            finish();
        } else {
            // When a global forgot callback is registered, it receives this activity and takes
            // over. In that case the activity is not finished here.
            if (AccountGlobal.INSTANCE.mIForgotCallback != null) {
                AccountGlobal.INSTANCE.mIForgotCallback.onResetPasswordSuccess(this);
            } else {
                SimpleDialogFragment fragment = new SimpleDialogFragment.Builder()
                        .setContent(StringUtils.getString(R.string.epassport_modify_success_hint))
                        .setRightText(StringUtils.getString(R.string.epassport_i_know))
                        .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                            @Override
                            public void onLeftClick(View view, DialogFragment fragment) {
                            }

                            @Override
                            public void onRightClick(View view, DialogFragment fragment) {
                                fragment.dismiss();
                                V2FindPasswordActivity.this.finish();
                            }
                        }).build();

                // The dialog cannot be cancelled, so back presses and outside taps don't close it.
                // The right button dismisses it and finishes the activity, whose result was
                // already set above.
                fragment.setCancelable(false);

                fragment.show(getSupportFragmentManager(), "FindPasswordSuccess");
            }
        }
    }
}
