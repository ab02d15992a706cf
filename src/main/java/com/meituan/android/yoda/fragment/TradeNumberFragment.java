/*
 * The user types a trade (order) number and submits it as a verification step. onViewCreated binds
 * the views, wires the text watcher and clicks, then requests prompt data through
 * TradeNumberInfoCallback, which reads the package-visible edit text field to raise the keyboard.
 * The verify button is enabled only while the input is non-empty. A submit marks the fragment busy
 * and disables the button, and every callback except a plain response returns to idle and
 * re-enables it. A tip line ends in a colored, clickable link that asks the switch listener to
 * open an example page. A channel map and a bottom-sheet picker keep the chosen channel in
 * mCurrentChannel.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.YodaConfig;
import com.meituan.android.yoda.interfaces.YodaVerifyListener;
import com.meituan.android.yoda.model.RequestHelper;
import com.meituan.android.yoda.ui.theme.YodaThemeManager;
import com.meituan.android.yoda.util.DensityUtils;
import com.meituan.android.yoda.util.ViewUtils;
import com.meituan.android.yoda.widget.drawable.GradientDrawableBuilder;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TradeNumberFragment extends BaseFragment {

    /**
     * Package-private so TradeNumberInfoCallback can reach it to show the soft keyboard.
     */
    BaseEditText mTradeNumberEditText;
    private View mClearInputView;
    private BaseButton mVerifyBtn;
    private TextView mTradeTipTextView;
    private BottomSheetDialog mTradeChannelBottomSheetDialog;
    /**
     * Maps a channel key to the display name shown in the picker rows.
     */
    private ArrayMap<String, String> mChannels = new ArrayMap<>(8);
    private String mCurrentChannel;
    /**
     * One listener is shared by the verify button and the clear icon and dispatches by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == mVerifyBtn.getId()) {
                verify();
            } else if (v.getId() == mClearInputView.getId()) {
                mTradeNumberEditText.setText("");
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_tradenumber, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before initEvent, because the listeners attach to the views it looks
        // up.
        initView(view);
        initData();
        initEvent();
        info();
        processChooseOtherTypeView(view, R.id.yoda_tradeNumber_choose_other_type, "b_eidl1in8", this::clearTradeNumberFocus);
    }

    final void clearTradeNumberFocus() {
        // Guarded because the field is set only in initView.
        if (mTradeNumberEditText != null) {
            mTradeNumberEditText.clearFocus();
        }
    }

    private void initView(View view) {
        ViewUtils.applyTitleStyle((TextView) view.findViewById(R.id.yoda_tradeNumber_title));

        GradientDrawableBuilder drawableBuilder = new GradientDrawableBuilder().setColor(Color.parseColor("#BFBFBF")).setRadius
                (8.0F).setStrokeWidth(1.0F).build();
        int size = (int) DensityUtils.dp2px(12.0F);
        drawableBuilder.setBounds(0, 0, size, size);

        mTradeNumberEditText = (BaseEditText) view.findViewById(R.id.yoda_tradeNumber_editText);
        viewBindData(mTradeNumberEditText, "b_ns1fq6zs");
        mClearInputView = view.findViewById(R.id.yoda_tradeNumber_clearInput);
        mVerifyBtn = (BaseButton) view.findViewById(R.id.yoda_tradeNumber_verify_btn);
        viewBindData(mVerifyBtn, "b_2zo66yoa");
        mTradeTipTextView = (TextView) view.findViewById(R.id.yoda_tradeNumber_tip);
        // This must follow the lookup of mTradeTipTextView above, since it writes into that view.
        handSpannableTextView();
    }

    private void initData() {
    }

    private void initEvent() {
        mVerifyBtn.setOnClickListener(mOnClickListener);

        mTradeNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, deleting the last character gives length 0, which hides the clear
                // icon and disables verify; typing any character shows the icon and enables the
                // button.
                final boolean isContentEmpty = s.length() <= 0;
                mClearInputView.setVisibility(isContentEmpty ? View.GONE : View.VISIBLE);
                invalidVerifyBtn(!isContentEmpty);
            }
        });

        mClearInputView.setOnClickListener(mOnClickListener);
    }

    private void info() {
        // The response is handled by TradeNumberInfoCallback, which holds this fragment.
        info(null, new TradeNumberInfoCallback(this));
    }

    private void setChannels(Map<String, String> channels) {
        // A null or empty map leaves both the stored channels and the current channel unchanged.
        if (channels != null && channels.size() > 0) {
            mChannels.clear();
            mChannels.putAll(channels);
            final Set<Map.Entry<String, String>> entries = channels.entrySet();
            // the first channel becomes the current one
            for (Map.Entry<String, String> entry : entries) {
                mCurrentChannel = entry.getKey();
                return;
            }
        }
    }

    private void verify() {
        // Busy state and the disabled button are set before sending, so a second tap cannot
        // resubmit while the request is pending.
        busy();
        invalidVerifyBtn(false);
        final HashMap<String, String> subMap = new HashMap<>();
        // The order id is the raw field text, sent without trimming.
        subMap.put("orderId", mTradeNumberEditText.getText().toString());
        subMap.put("channel", "0");
        verify(subMap, new YodaVerifyListener() {

            @Override
            public void onListSwitch(String currentRequestCode, int nextVerifyType, Bundle bundle) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(currentRequestCode, nextVerifyType, bundle);
                }
                invalidVerifyBtn(true);
            }

            @Override
            public void onFragmentSwitch(String currentRequestCode, int nextVerifyType, Bundle bundle) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(currentRequestCode, nextVerifyType, bundle);
                }
                invalidVerifyBtn(true);
            }

            // After a final response the fragment only goes idle, and the button stays disabled.
            @Override
            public void onYodaResponse(String requestCode, String result) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(requestCode, result);
                }
            }

            @Override
            public void onCancel(String requestCode) {
                idle();
                invalidVerifyBtn(true);
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                idle();
                // When processError returns false, the input is cleared and the button re-enabled;
                // when it returns true, the field and button are left as they are.
                if (!processError(requestCode, error, true)) {
                    mTradeNumberEditText.setText("");
                    invalidVerifyBtn(true);
                }
            }
        });
    }

    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {
        // Clearing the text fires the watcher, so each time the fragment becomes visible the clear
        // icon hides and the verify button is disabled.
        if (isVisibleToUser) {
            mTradeNumberEditText.setText("");
        }
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    private void invalidVerifyBtn(boolean enable) {
        invalidVerifyButtonStatus(mVerifyBtn, enable);
    }

    private void showTradeChannelDialog() {
        // Nothing is shown when no channels are stored.
        if (mChannels.size() == 0) {
            return;
        }
        // The sheet is built on the first call only and reused later, so its rows reflect
        // mChannels as it was then.
        if (mTradeChannelBottomSheetDialog == null) {
            FragmentActivity activity = getActivity();
            mTradeChannelBottomSheetDialog = new BottomSheetDialog(activity);
            mTradeChannelBottomSheetDialog.setCancelable(true);

            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Each row gets 22dp of horizontal and 10dp of vertical padding; the container itself
            // gets only 10dp of bottom padding.
            int horiPadding = (int) DensityUtils.dp2px(22.0F);
            int verticalPadding = (int) DensityUtils.dp2px(10.0F);
            layout.setPadding(0, 0, 0, verticalPadding);
            final Set<Map.Entry<String, String>> entries = mChannels.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                AppCompatTextView formatTextView = new AppCompatTextView(activity);
                formatTextView.setPadding(horiPadding, verticalPadding, horiPadding, verticalPadding);
                String name = entry.getValue();
                String channel = entry.getKey();
                formatTextView.setText(name);
                formatTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // Each row captures its own channel key; tapping it dismisses the sheet and stores
                // that key as current.
                formatTextView.setOnClickListener(v -> selectChannel(channel, v));
                layout.addView(formatTextView);
            }
            mTradeChannelBottomSheetDialog.setContentView(layout);
        }
        mTradeChannelBottomSheetDialog.show();

    }

    final void selectChannel(String channel, View v) {
        mTradeChannelBottomSheetDialog.dismiss();
        mCurrentChannel = channel;
    }

    @Override
    String getCid() {
        return "c_ju1938mx";
    }

    @Override
    int getType() {
        return 90;
    }

    private void handSpannableTextView() {
        // The span range runs from the length of beforeStr to the end of wholeStr, which starts
        // with beforeStr, so only the trailing "如何查看商户单号" part is colored and clickable.
        String beforeStr = "微信app-我-钱包-右上角-交易记录-\"示例商户\"-商户单号(仅限最近12个月)，";
        int beforeStrSize = beforeStr.length();
        String wholeStr = "微信app-我-钱包-右上角-交易记录-\"示例商户\"-商户单号(仅限最近12个月)，如何查看商户单号";
        int wholeStrSize = wholeStr.length();

        SpannableString spannableString = new SpannableString(wholeStr);

        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // The tracking request is sent first; without a switch listener, the click does
                // nothing more.
                RequestHelper.create(createEmptyCollection("b_x17z9t6v")).send();
                if (mFragmentSwitchListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("wenview_url", YodaConfig.getInstance().getBaseUrl() + "v2/app/orderIdExa?requestCode=xxx");
                    // The URL goes under the key "wenview_url", and the current request code is
                    // passed through unchanged.
                    mFragmentSwitchListener.onFragmentSwitch(mRequestCode, 2147483644, bundle);
                }
            }
        }, beforeStrSize, wholeStrSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(YodaThemeManager.getInstance().getPrimaryColor()),
                beforeStrSize, wholeStrSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTradeTipTextView.setText(spannableString);
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        mTradeTipTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    void recycle() {

    }
}
