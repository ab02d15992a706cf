/*
 * Screen where the user fills in the full phone number, shown to them in masked form by the
 * server. On view creation it wires up the input and next button, requests info, and turns the
 * masked mobile in the reply's prompt into a prefix, suffix and mask length for the input view. A
 * tap on next, or the enter key, sends the full input string as filledMobile through verify. busy
 * and idle bracket each request, and navigation results go on to the listener passed to instance.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.model.behavior.BehaviorHelper;
import com.meituan.android.yoda.model.StatisticsModel.ErrorReporter;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 补手机号
 */
public final class CompletePhoneFragment extends BaseFragment {

    /**
     * Matches each run of one or more asterisks, which is the masked part of the server's phone
     * number.
     */
    private static final Pattern PATTERN_PHONE;
    private BaseButton mNextBtn;
    private TextInputView mTextInputView;


    static {
        com.meituan.android.paladin.b.a("7545de62276e0603733407e8ba65b61f");
        PATTERN_PHONE = Pattern.compile("\\*+");
    }

    /**
     * Only the request code goes into the arguments bundle. The listener and watcher are plain
     * fields, so an instance rebuilt by the framework from its arguments would not have them.
     */
    public static CompletePhoneFragment instance(String requestCode, FragmentSwitchListener
            fragmentSwitcher, StatusWatcher<Integer> statusWatcher) {
        CompletePhoneFragment fragment = new CompletePhoneFragment();
        fragment.mFragmentSwitchListener = fragmentSwitcher;
        fragment.mStatusWatcher = statusWatcher;
        Bundle bundle = new Bundle();
        bundle.putString("request_code", requestCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the code stored by instance; getArguments() is null if the fragment was built
        // without instance, and this line would then throw.
        mRequestCode = getArguments().getString("request_code");
        if (getParentFragment() == null) {
            // 没有父Fragment时保留实例，不随屏幕旋转重建
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.yoda_fragment_completephone), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * 初始化输入框
     */
    private void initView(View view) {
        mNextBtn = (BaseButton) view.findViewById(R.id.yoda_cPhone_btn_next);
        viewBindData(mNextBtn, "b_2zo66yoa");
        mNextBtn.setOnClickListener(this::onNextClick);
        mTextInputView = (TextInputView) view.findViewById(R.id.yoda_cp_textInputView);
        viewBindData(mTextInputView, "b_7t9qb9in");
        //配置输入框
        mTextInputView.setInputMode(2).setContentInputListener(this::onContentInput)
                .setEnableInput(true).setInputCompleteListener(this::onInputComplete)
                .setKeyEnterListener(this::clickNext);

        processChooseOtherTypeView(view, R.id.yoda_cp_choose_other_type, "b_eidl1in8", null);

        // Fetches the masked number now, so the input's prefix and suffix are filled in when the
        // reply arrives.
        info();

        postDelayed(this::focusInput, 200L);
    }

    final void onNextClick(View view) {
        verify();
    }

    final void onContentInput(String input) {
        BehaviorHelper.recordInput(mTextInputView, input);
    }

    /**
     * Enables or disables the next button to match whether the input is complete, and moves focus
     * from the input to the button once it is complete.
     */
    final void onInputComplete(Boolean complete) {
        invalidVerifyButtonStatus(mNextBtn, complete);
        if (complete) {
            mNextBtn.requestFocus();
        }
    }

    /**
     * Enter in the input goes through performClick, so it takes the same onNextClick path as a
     * tap.
     */
    final void clickNext() {
        mNextBtn.performClick();
    }

    final void focusInput() {
        mTextInputView.requestFocus();
    }

    private void info() {
        info(null, new RequestCallback<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult response) {
                idle();
                try {
                    // The prompt may arrive as a JSON string or as an already parsed object. The
                    // object is serialised again with Gson so that both cases go through parseStr.
                    Object promptData = response.data.get("prompt");
                    Prompt prompt = parseStr(promptData instanceof String ? (String) promptData : new Gson().toJson(promptData));
                    // A non-empty mobile ends the callback here. Otherwise, including when parsing
                    // threw, status and error decide between the error handler and a generic
                    // toast.
                    if (prompt != null && !TextUtils.isEmpty(prompt.mobile)) {
                        processServerPhoneNum(prompt.mobile);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Status 0 with an error object goes to processError. Any other combination, such
                // as a non-zero status with no usable prompt, only shows the network error toast.
                if (response.status == 0 && response.error != null) {
                    processError(requestCode, response.error, false);
                } else {
                    DisplayUtils.showToast(getActivity(), R.string.yoda_error_net);
                }
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                idle();
                processError(requestCode, error, false);
            }
        });
    }


    /**
     * Splits the masked number around its asterisks. For 138****5678 the parts are 138 and 5678,
     * so the prefix is 138, the suffix is 5678 and the mask length is 11 - 3 - 4 = 4. A leading
     * mask such as ****5678 gives an empty first part and so an empty prefix. 138**** gives only
     * 138, which becomes the prefix with mask length 4. An all-asterisk string splits into no
     * parts and changes nothing.
     */
    private void processServerPhoneNum(String serverPhoneNum) {
        String[] split = PATTERN_PHONE.split(serverPhoneNum);
        if (split.length > 1) {
            mTextInputView.setPrefix(split[0]).setSuffix(split[1]).setMaskLength(serverPhoneNum.length() - split[0].length()
                    - split[1].length()).build().refresh();
        } else if (split.length > 0) {
            if (serverPhoneNum.startsWith("*")) {
                mTextInputView.setSuffix(split[0]).setMaskLength(serverPhoneNum.length() - split[0].length()).build().refresh();
            } else {
                mTextInputView.setPrefix(split[0]).setMaskLength(serverPhoneNum.length() - split[0].length()).build().refresh();
            }
        }
    }

    /**
     * Marks the fragment busy and turns the button off before sending, so it stays off while the
     * request is pending. Every callback below calls idle. Each callback turns the button back on
     * except onYodaResponse and an error that processError accepts.
     */
    private void verify() {
        busy();
        invalidVerifyButtonStatus(mNextBtn, false);
        HashMap<String, String> data = new HashMap<>();
        data.put("filledMobile", mTextInputView.getFullStr());
        verify(data, new FragmentSwitchListener() {
            @Override
            public void onListSwitch(String requestCode, int currentType, Bundle bundle) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(requestCode, currentType, bundle);
                }
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onYodaResponse(String requestCode, String responseStr) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(requestCode, responseStr);
                }
            }

            @Override
            public void onFragmentSwitch(String requestCode, int subType, Bundle bundle) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(requestCode, subType, bundle);
                }
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onCancel(String requestCode) {
                idle();
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onError(String requestCode, Error error) {
                idle();
                // The button is re-enabled only when processError returns false.
                if (!processError(requestCode, error, true)) {
                    invalidVerifyButtonStatus(mNextBtn, true);
                }
            }
        });
    }


    /**
     * Returns null for null, empty or malformed JSON. A parse failure is also reported through
     * ErrorReporter together with the raw string.
     */
    private Prompt parseStr(String jsonStr) {
        Prompt prompt = null;
        try {
            Gson gson = new Gson();
            prompt = gson.fromJson(jsonStr, new TypeToken<Prompt>() {
            }.getType());
        } catch (Exception e) {
            ErrorReporter.getInstance().report(DisplayUtils.getString(R.string.yodas_complete_phone_tips2), this, jsonStr);
            e.printStackTrace();
        }
        return prompt;
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    String getCid() {
        return "c_03dwpoxt";
    }

    @Override
    int getType() {
        return 87;
    }

    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {
        // Only becoming visible triggers showInput; being hidden leaves the input as it is.
        if (isVisibleToUser) {
            mTextInputView.showInput();
        }
    }

    /**
     * Unhooks the click listener and releases the input view. Both are null-checked, so this does
     * nothing harmful if the view was never created.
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
