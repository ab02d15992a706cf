/*
 * Runs an identity-number verification screen that collects input in a framed TextInputView. When
 * the info request succeeds, the name from the server's prompt is shown in red inside a tips line.
 * Once the input view reports the entry complete, a click statistic is written and the full text
 * is sent to verify under the key "identity". Any verify error clears the input, so the user types
 * the whole entry again. Each request marks the screen busy, and every callback path marks it idle
 * before doing anything else.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.model.behavior.BehaviorHelper;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;
import java.util.Map;

public class CompleteIDCardFragment extends BaseFragment {

    private TextInputView mTextInputView;
    private BaseTextView mCompleteIdTips;

    static {
        PaladinResources.register("71ebe58a077f93ad67b86f5de5486600");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolveId(R.layout.yoda_fragment_complete_idcard_layout), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }


    private void initView(View root) {
        mCompleteIdTips = (BaseTextView) root.findViewById(R.id.tv_complete_id_tips);
        mTextInputView = (TextInputView) root.findViewById(R.id.text_input_enter_id);
        // Frame sizes are given in dp and converted to pixels. The completion and Enter listeners
        // are chained on the object that build() returns.
        mTextInputView.setFrameColor(Color.parseColor("#999999"))
                .setFrameAlterColor(Color.parseColor("#000000"))
                .setFrameBorderWidth(DisplayUtils.dpToPx(0.5f))
                .setFrameSpace(DisplayUtils.dpToPx(11.0f))
                .setFrameWidth(DisplayUtils.dpToPx(37.0f))
                .setTextSize(DisplayUtils.dpToPx(27.0f))
                .setInputMode(1)
                .setKeyboardType(524289)
                .setContentInputListener(this::onContentInput)
                .enableInput(true).build()
                .setInputCompleteListener(this::onInputComplete)
                .setKeyEnterListener(CompleteIDCardFragment::onKeyEnter);
        // The frame count of 6 is applied after the builder chain has been built.
        mTextInputView.setFrameCount(6);
        // The info request starts as soon as the view is set up, so the tips text can fill in
        // after the input is already on screen.
        refreshInfo();
    }

    final void onContentInput(String input) {
        BehaviorHelper.recordInput(mTextInputView, input);
    }

    /**
     * Only a complete entry goes on to write the statistic and start the request; an incomplete
     * one returns at once.
     */
    final void onInputComplete(Boolean complete) {
        if (complete) {
            Statistics.getChannel("techportal")
                    .writeModelClick(AppUtil.generatePageInfoKey(this), "b_techportal_yz44ewby_mc", null, "c_techportal_ncwddppu");
        } else {
            return;
        }
        busy();
        Log.d("jdoe", "inputComplete: ");
        mTextInputView.clearFocus();
        HashMap<String, String> params = new HashMap<>();
        params.put("identity", mTextInputView.getFullStr());
        verify(params, new FragmentSwitchListener() {
            @Override
            public void onListSwitch(String type, int verifyType, @Nullable Bundle data) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(type, verifyType, data);
                }
            }

            @Override
            public void onFragmentSwitch(String type, int verifyType, @Nullable Bundle args) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(type, verifyType, args);
                }
            }

            @Override
            public void onYodaResponse(String type, String yodaResponse) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(type, yodaResponse);
                }
            }

            // Unlike the birthday screen, a cancel is forwarded to the outer listener as well.
            @Override
            public void onCancel(String type) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onCancel(type);
                }
            }

            @Override
            public void onError(String type, com.meituan.android.yoda.retrofit.Error error) {
                idle();
                // An error that processErrorWithRefresh handles is shown as a toast with its
                // message; any other error goes to processError with true. In both cases the input
                // is cleared afterwards.
                if (processErrorWithRefresh(type, error)) {
                    DisplayUtils.showToast(getActivity(), error.message);
                } else {
                    processError(type, error, true);
                }
                mTextInputView.clearInput();
            }
        });

    }

    /**
     * Enter only writes a debug log; it does not submit the entry.
     */
    static void onKeyEnter() {
        Log.d("jdoe", "keyEnter: ");
    }

    @Override
    protected void onVisibleChanged(boolean visible) {

    }

    private void refreshInfo() {
        busy();
        info(null, new RequestCallback<YodaResult>() {
            @Override
            public void onSuccess(String tag, @NonNull YodaResult yodaResult) {
                idle();
                String prompt = null;
                // Any failure here is swallowed and leaves the tips text as laid out, for example
                // a null data map, a prompt that is not a Map, or a span range past the end of the
                // string.
                try {
                    Map promptMap = (Map) yodaResult.data.get("prompt");
                    if (promptMap != null) {
                        prompt = (String) promptMap.get("name");
                        if (!TextUtils.isEmpty(prompt)) {
                            String tipsStr = String.format(DisplayUtils.getString(R.string.yoda_complete_id_verify_tips), prompt);
                            SpannableStringBuilder spannable = new SpannableStringBuilder(tipsStr);
                            // The red span starts at offset 5 and covers the name plus 2 more
                            // characters. For a 3-character name it colors offsets 5 to 9, with
                            // the end exclusive at 10; a formatted string shorter than that makes
                            // setSpan throw.
                            spannable.setSpan(new ForegroundColorSpan(Color.RED), 5, 5 + 2 + prompt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (mCompleteIdTips != null)
                                mCompleteIdTips.setText(spannable);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String tag, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                idle();
                processError(tag, error, false);
            }
        });
    }

    @Override
    void recycle() {
        mTextInputView.release();
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    String getCid() {
        return "c_techportal_ncwddppu";
    }

    @Override
    int getType() {
        return 110;
    }
}
