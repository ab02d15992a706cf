/*
 * Dialog fragment for logging in with a phone number and a spoken code. The static of method
 * replaces any fragment already shown under the class's simple name with a new one wired to the
 * caller's owner. Building the view creates a YodaVoiceOwner for code requests and a
 * VoiceLoginPresenter that reports back to this fragment. The login button builds a
 * MobileLoginInfo from the inputs and runs the presenter. Results pass through isMayBeCrashed
 * before they reach the parent owner, and pause and destroy are passed on to the YodaVoiceOwner.
 */
package com.meituan.epassport.component.voice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.EpassportManager;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.controller.extra.LoginTypeFlags;
import com.meituan.epassport.core.view.TickerInputText;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

import java.util.Map;

public class YodaVoiceFragment extends SimpleDialogFragment<BizApiResponse<User>,
        Map<String,String>> {

    protected EditText phoneNumber;
    protected EditText verificationCode;
    private TickerInputText phoneNumInputView;
    private VoiceLoginPresenter voiceLoginPresenter;
    /**
     * Receives login results. of sets it before adding the fragment; a fragment created any other
     * way has it null, and its results end in a toast.
     */
    private ViewControllerOwner<BizApiResponse<User>> parentOwner;

    protected TextView internCode;
    protected Button mobileButton;
    private SimpleActionBar mToolbar;
    private YodaVoiceOwner yodaVoiceOwner;

    static {
        PaladinResources.register("8887b72755f6d5f1b8aca4a4dcb69c43");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(PaladinResources.resolve(R.layout.epassport_v2_login_voice), container, false);
        // All views and presenters are created here, so they exist only after onCreateView has
        // run.
        init(view);
        View rootView = view.findViewById(R.id.root);
        ViewUtils.setThemeBackground((ViewGroup)rootView);
        return view;
    }

    public void setParentOwner(ViewControllerOwner<BizApiResponse<User>> parentOwner) {
        this.parentOwner = parentOwner;
    }

    /**
     * Returns false and shows nothing when there is no owner or its FragmentManager is destroyed;
     * otherwise it returns true or throws.
     */
    public static boolean of(ViewControllerOwner<BizApiResponse<User>> ownerCallback, Bundle bundle) throws EpassportException {
        if (ownerCallback == null) {
            return false;
        }
        FragmentManager fragmentManager = ownerCallback.getOwnerFragmentManager();
        if (fragmentManager.isDestroyed()) {
            return false;
        }
        try {
            // Pending transactions are flushed first so that findFragmentByTag also sees a
            // fragment whose add is still queued, and that fragment is removed instead of shown
            // twice.
            fragmentManager.executePendingTransactions();
            YodaVoiceFragment sVerifyDF = (YodaVoiceFragment) fragmentManager.findFragmentByTag(YodaVoiceFragment.class.getSimpleName());
            if (sVerifyDF != null) {
                fragmentManager.beginTransaction().remove(sVerifyDF).commitAllowingStateLoss();
            }
            sVerifyDF = YodaVoiceFragment.class.newInstance();
            sVerifyDF.setArguments(bundle);
            sVerifyDF.setParentOwner(ownerCallback);
            // commitAllowingStateLoss lets this run after the host has saved its state, though the
            // transaction may then be lost if that state is restored.
            fragmentManager.beginTransaction().add(sVerifyDF, YodaVoiceFragment.class.getSimpleName()).commitAllowingStateLoss();
            return true;
        } catch (Throwable e) {
            // Any failure during lookup, reflective creation or the transactions, including a
            // non-Exception Throwable, surfaces as this EpassportException.
            throw new EpassportException("cannot show SMS verification fragment");
        }
    }

    private void init(View rootView) {
        // The YodaVoiceOwner builds a VoiceSmsController on the same root view, and that
        // controller handles the send-code button; this fragment handles the login button.
        yodaVoiceOwner = new YodaVoiceOwner(this, rootView);
        // The presenter reports to this fragment, which screens results with isMayBeCrashed before
        // passing them to parentOwner.
        voiceLoginPresenter = new VoiceLoginPresenter(this);
        initMobileView(rootView);
        initViewAction();
    }

    private void initViewAction() {
        mToolbar.setLeftImage(v -> {
            // Skips the dismiss when the fragment is no longer attached to an activity.
            if (getActivity() == null) {
                return;
            }
            dismissAllowingStateLoss();
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // These null checks cover a pause or destroy that arrives before onCreateView has created
        // the owner.
        if (yodaVoiceOwner != null) {
            yodaVoiceOwner.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (yodaVoiceOwner != null) {
            yodaVoiceOwner.onDestroy();
        }
    }



    private void initMobileView(View rootView) {
        mobileButton = (Button) rootView.findViewById(R.id.mobile_controller_btn);
        internCode = (TextView) rootView.findViewById(R.id.international_code);
        verificationCode = (EditText) rootView.findViewById(R.id.sms_code);
        phoneNumber = (EditText) rootView.findViewById(R.id.phone_number);
        phoneNumInputView = (TickerInputText) rootView.findViewById(R.id.container_phone);
        phoneNumInputView.setCountDownButtonText(R.string.epassport_retrieve_voice_code);
        mToolbar = (SimpleActionBar) rootView.findViewById(R.id.weak_action_bar);
        // The international-code field is shown only when mode() has bit 4 set. produceMobile uses
        // the same test to choose where the code comes from.
        internCode.setVisibility(LoginTypeFlags.hasBit4(this.mode()) ? View.VISIBLE : View.GONE);
        mobileButton.setOnClickListener(view -> {
            voiceLoginPresenter.execute(produceMobile());
        });
    }

    protected MobileLoginInfo produceMobile() {
        MobileLoginInfo loginInfo = new MobileLoginInfo();
        // partType comes from the global account params when lacksBit10 is false, and is 0
        // otherwise.
        int partType = !LoginTypeFlags.lacksBit10(this.mode()) ? AccountGlobal.INSTANCE.getAccountParams().getPartType() : 0;
        if (LoginTypeFlags.hasBit4(this.mode())) {
            loginInfo.setInterCode(InterCodeHelper.parseInterCode(this.internCode.getText().toString()));
        } else {
            // When the field is hidden, its text is ignored and the current international code is
            // used.
            loginInfo.setInterCode(InterCodeHelper.getCurrentInterCode());
        }
        loginInfo.setSmsCode(this.verificationCode.getText().toString());
        loginInfo.setMobile(this.phoneNumber.getText().toString());
        loginInfo.setPartType(partType);
        return loginInfo;
    }

    @Override
    public int mode() {
        // Rebuilt from LoginTypeFlags on every call rather than stored.
        return LoginTypeFlags.buildLoginFlags();
    }

    @Override
    public void onPostSuccess(BizApiResponse<User> response) {
        if (isMayBeCrashed()) {
            return;
        }
        parentOwner.onPostSuccess(response);
    }

    @Override
    public void onPostFailure(EpassportException apiException) {
        if (isMayBeCrashed()) {
            return;
        }
        parentOwner.onPostFailure(apiException);
    }

    // Returns true (after showing a retry toast) when the result cannot be delivered to the owner.
    private boolean isMayBeCrashed() {
        // Checked first, so an activity that is gone or finishing gets only the toast and no
        // dismiss.
        if (getActivity() == null || getActivity().isFinishing()) {
            ToastUtils.showToast(EpassportManager.context, StringUtils.getString(R.string.epassport_login_failed_retry));
            return true;
        }
        // Reached only with a live activity, so this branch covers a fragment shown without a
        // parent owner; the dialog is closed and then the toast appears.
        if (parentOwner == null && !getActivity().isFinishing()) {
            dismissAllowingStateLoss();
            ToastUtils.showToast(EpassportManager.context, StringUtils.getString(R.string.epassport_login_failed_retry));
            return true;
        }
        return false;
    }
}
