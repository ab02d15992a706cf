/*
 * Runs a name-completion screen. The server returns a partly masked name, and its visible head and
 * tail are shown as fixed text around masked slots that the user fills in. The input view enables
 * the next button once the entry is complete, and either Enter or a tap on the button sends the
 * full string to verify as "filledName". The info callback accepts the prompt either as a JSON
 * string or as another value that Gson re-serializes first. When no usable prompt arrives, it
 * shows the server error or a network toast instead.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.model.behavior.BehaviorHelper;
import com.meituan.android.yoda.model.StatisticsModel.ErrorReporter;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;
import java.util.regex.Pattern;

public final class CompleteNameFragment extends BaseFragment {

    private TextInputView mTextInputView;
    private BaseButton mNextBtn;
    private TextView mTextView;
    /**
     * Matches one or more asterisks, which mark the hidden part of the server-supplied name.
     */
    private static final Pattern PATTERN_PHONE = Pattern.compile("\\*+");

    static {
        PaladinResources.register("976821e1d02009caa6c88d158a0c68fc");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments that carry "request_code"; a fragment created without arguments
        // throws here.
        mRequestCode = getArguments().getString("request_code");
        // Only a top-level fragment is retained, because Android rejects setRetainInstance on
        // fragments nested in another fragment.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolveId(R.layout.yoda_fragment_completename), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        // Init next button
        mNextBtn = (BaseButton) view.findViewById(R.id.yoda_cName_btn_next);
        viewBindData(mNextBtn, "b_2zo66yoa");
        mNextBtn.setOnClickListener(this::onNextClicked);

        //Init NameInputView
        mTextInputView = (TextInputView) view.findViewById(R.id.yoda_cn_textSuccessInputView);
        viewBindData(mTextInputView, "b_7t9qb9in");
        mTextInputView
                .setInputMode(1)
                .enableInput(true)
                .setContentInputListener(this::onContentInput)
                .setInputCompleteListener(this::onInputComplete)
                .setKeyEnterListener(this::performNextClick);

        // No callback is passed here, so picking another type does not clear focus first.
        processChooseOtherTypeView(view, R.id.yoda_cn_choose_other_type, "b_eidl1in8", null);
        mTextView = (TextView) view.findViewById(R.id.yoda_cn_textView2);

        // The info request is sent first; focus is requested 200 ms after setup.
        info();

        //Init keyboard
        postDelayed(this::focusInput, 200L);
    }

    final void onNextClicked(View ignored) {
        verify();
    }

    final void onContentInput(String input) {
        BehaviorHelper.recordInput(mTextInputView, input);
    }

    /**
     * The complete flag drives the button directly. When the entry is complete, focus also moves
     * to the button.
     */
    final void onInputComplete(Boolean complete) {
        invalidVerifyButtonStatus(mNextBtn, complete);
        if (complete) {
            mNextBtn.requestFocus();
        }
    }

    /**
     * Enter on the input view simulates a tap, so it takes the same onNextClicked path as the
     * button.
     */
    final void performNextClick() {
        mNextBtn.performClick();
    }

    final void focusInput() {
        mTextInputView.requestFocus();
    }

    private void info() {
        info(null, new RequestCallback<YodaResult>() {

            @Override
            public void onSuccess(String tag, @NonNull YodaResult yodaResult) {
                idle();
                try {
                    // A missing "prompt" gives no usable prompt. It then falls through to the
                    // status check below instead of returning.
                    Object promptData = yodaResult.data.get("prompt");
                    // A String prompt is parsed as is; any other value is turned into JSON first,
                    // so both forms reach the same Gson parse.
                    Prompt prompt = parseStr(promptData instanceof String ? (String) promptData : new Gson().toJson(promptData));
                    // Only a prompt with a non-empty name fills the screen and ends here; every
                    // other case falls through.
                    if (prompt != null && !TextUtils.isEmpty(prompt.name)) {
                        mTextView.setText(prompt.message);
                        processServerName(prompt.name);
                        return;
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                // A status of 0 with an error attached is handled as a server error; anything else
                // that reaches this point shows the generic network toast.
                if (yodaResult.status == 0 && yodaResult.error != null) {
                    processError(tag, yodaResult.error, false);
                    return;
                }
                DisplayUtils.showToast(getActivity(), R.string.yoda_error_net);
            }

            @Override
            public void onError(String tag, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                idle();
                processError(tag, error, false);
            }
        });
    }

    // Splits the masked name at the asterisks into the visible head and tail parts
    private void processServerName(String name) {
        String[] names = PATTERN_PHONE.split(name);

        // For "ab**cd" the split gives ["ab", "cd"] and the mask count is 6 - 2 - 2 = 2. For
        // "ab***", trailing empty parts are dropped, so the split gives ["ab"] and the prefix
        // branch sets 5 - 2 = 3. A name with no asterisk, such as "abc", becomes a prefix with a
        // mask count of 0. An all-asterisk name splits to an empty array and leaves the view
        // unchanged.
        if (names.length > 1) {
            mTextInputView
                    .setPrefix(names[0])
                    .setSuffix(names[1])
                    .setMaskCount(name.length() - names[0].length() - names[1].length())
                    .build()
                    .refresh();
        } else if (names.length > 0) {
            // When only one visible part is left, a leading asterisk makes it the suffix;
            // otherwise it becomes the prefix.
            if (name.startsWith("*")) {
                mTextInputView
                        .setSuffix(names[0])
                        .setMaskCount(name.length() - names[0].length())
                        .build()
                        .refresh();
            } else {
                mTextInputView
                        .setPrefix(names[0])
                        .setMaskCount(name.length() - names[0].length())
                        .build()
                        .refresh();
            }
        }
    }

    private void verify() {
        busy();
        // The button is disabled for the request. List switch, fragment switch and cancel enable
        // it again, but a final response does not.
        invalidVerifyButtonStatus(mNextBtn, false);
        HashMap<String, String> params = new HashMap<>();
        params.put("filledName", mTextInputView.getFullStr());
        Log.i(getTag(), "filledName submitted");
        verify(params, new FragmentSwitchListener() {
            @Override
            public void onListSwitch(String type, int verifyType, Bundle data) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(type, verifyType, data);
                }
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onYodaResponse(String type, String yodaResponse) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(type, yodaResponse);
                }
            }

            @Override
            public void onFragmentSwitch(String type, int verifyType, Bundle args) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(type, verifyType, args);
                }
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onCancel(String type) {
                idle();
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onError(String type, com.meituan.android.yoda.retrofit.Error error) {
                idle();
                // The input is cleared on every error, but the button comes back only when
                // processError does not handle the error.
                mTextInputView.clearInput();
                if (!processError(type, error, true)) {
                    invalidVerifyButtonStatus(mNextBtn, true);
                }
            }
        });
    }

    /**
     * Returns null when parsing fails, after reporting the raw string. Gson also returns null for
     * the text "null", so a missing prompt reaches the caller as null.
     */
    private Prompt parseStr(String jsonStr) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonStr, new TypeToken<Prompt>() {
            }.getType());
        } catch (Exception e) {
            ErrorReporter.getInstance().report(DisplayUtils.getString(R.string.yoda_complete_name_info_error), this, jsonStr);
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // Showing the screen again empties the input view.
        if (visible) {
            mTextInputView.clearInput();
        }
    }

    @Override
    void recycle() {
        // Each step checks for null, so recycle skips any view that was never assigned.
        if (mNextBtn != null) {
            mNextBtn.setOnClickListener(null);
        }
        if (mTextInputView != null) {
            mTextInputView.release();
        }
        if (mTextView != null) {
            mTextInputView.release();
        }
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
        return 100;
    }
}
