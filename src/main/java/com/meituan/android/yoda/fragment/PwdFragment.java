/*
 * Collects a 6-character password and submits it for verification. Once the view exists, the next
 * button and the input are bound with tracking ids, the input becomes a masked, clearable field,
 * and focus moves to it after 200 ms. Reaching full length enables the next button, and every
 * change is passed to BehaviorHelper.recordInput. A click calls verify, which sends the full input
 * under "payhash" and relays switches and the final response to the outer listener.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.model.behavior.BehaviorHelper;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;

/**
 * 支付密码验证页
 */

public final class PwdFragment extends BaseFragment {

    /**
     * Input length limit handed to the TextInputView.
     */
    private static final int PWD_LENGTH = 6;

    private BaseButton mNextBtn;
    private TextInputView mTextInputView;
    static {
        PaladinResources.register("541f1b826706c88125d8ae417fefaecb");
    }

    public static PwdFragment instance(@NonNull String requestCode, @Nullable FragmentSwitchListener fragmentSwitchListener, StatusWatcher<Integer> statusWatcher) {
        PwdFragment pwdFragment = new PwdFragment();

        pwdFragment.mFragmentSwitchListener = fragmentSwitchListener;
        pwdFragment.mStatusWatcher = statusWatcher;

        Bundle args = new Bundle();
        args.putString("request_code", requestCode);
        pwdFragment.setArguments(args);

        return pwdFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the code stored by instance; getArguments is null for a fragment built any other
        // way.
        mRequestCode = getArguments().getString("request_code");

        // Only a top-level fragment is retained, as the support library rejects setRetainInstance
        // on a nested fragment.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.yoda_fragment_pwd), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mNextBtn = view.findViewById(R.id.yoda_pwd_btn_next);
        viewBindData(mNextBtn, "b_2zo66yoa");
        // A click goes to onNextClick, which calls verify.
        mNextBtn.setOnClickListener(this::onNextClick);

        mTextInputView = view.findViewById(R.id.yoda_pwd_textInputView);
        viewBindData(mTextInputView, "b_ydwuc8q0");
        // The chained calls configure the input and attach the completion and content listeners.
        mTextInputView.setMaxLength(PWD_LENGTH)
                .initInput()
                .ready()
                .setPasswordStyle()
                .setClearable(true)
                .setInputCompleteListener(this::onInputComplete)
                .setContentInputListener(this::onContentInput);

        processChooseOtherTypeView(view, R.id.yoda_pwd_choose_other_type, "b_eidl1in8", null);

        postDelayed(this::focusInput, 200);
    }

    void onNextClick(View v) {
        verify();
    }

    /**
     * The button is enabled only while the input is complete, and focus moves to it once the input
     * is complete.
     */
    void onInputComplete(Boolean isInputComplete) {
        invalidVerifyButtonStatus(mNextBtn, isInputComplete);
        if (isInputComplete) {
            mNextBtn.requestFocus();
        }
    }

    void onContentInput(String content) {
        BehaviorHelper.recordInput(mTextInputView, content);
    }

    void focusInput() {
        mTextInputView.requestFocus();
    }

    /**
     * busy() and a disabled button block a second submit until a callback calls idle().
     */
    private void verify() {
        busy();
        invalidVerifyButtonStatus(mNextBtn, false);

        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("payhash", mTextInputView.getFullStr());
        // Each callback calls idle() first; the switch and cancel callbacks re-enable the button,
        // while a final response only forwards status and data.
        verify(requestData, new FragmentSwitchListener() {
            @Override
            public void onListSwitch(String yodaFlag, int fragmentId, Bundle fragmentData) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(yodaFlag, fragmentId, fragmentData);
                }
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onFragmentSwitch(String yodaFlag, int fragmentId, Bundle fragmentData) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(yodaFlag, fragmentId, fragmentData);
                }
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onCancel(String yodaFlag) {
                idle();
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onYodaResponse(String status, String data) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(status, data);
                }
            }

            @Override
            public void onError(String yodaFlag, com.meituan.android.yoda.retrofit.Error error) {
                idle();
                // When processError returns false, the input is emptied, the button stays disabled
                // and the field is refocused for another try.
                if (!processError(yodaFlag, error, true)) {
                    invalidVerifyButtonStatus(mNextBtn, false);
                    clearInput();

                    // Get focus
                    mTextInputView.requestFocus();
                }
            }
        });
    }

    private void clearInput() {
        mTextInputView.clear();
        invalidVerifyButtonStatus(mNextBtn, false);
    }

    /**
     * Each time the page becomes visible again, old input is cleared.
     */
    @Override
    protected void onVisibleChanged(boolean visible) {
        if (visible) {
            mTextInputView.clear();
        }
    }

    @Override
    String getCid() {
        return "c_gw10k5yb";
    }

    /**
     * Type code for this verification page.
     */
    @Override
    int getType() {
        return 18;
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    /**
     * Detaches the click listener and releases the input; each step is skipped when its view was
     * never bound.
     */
    @Override
    void recycle() {
        if (mNextBtn != null) {
            mNextBtn.setOnClickListener(null);
        }
        if (mTextInputView != null) {
            mTextInputView.release();
        }
    }
}
