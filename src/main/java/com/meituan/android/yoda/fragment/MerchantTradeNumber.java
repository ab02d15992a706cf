/*
 * Asks the user to enter four digits of a merchant trade number to confirm a payment.
 * onViewCreated builds the views and calls info(), whose callback fills the content group from the
 * parsed Prompt: pay type, date, number and remaining refresh count. On failure it hides the
 * content and the keyboard instead. When onInputFocusChanged receives true, a verify runnable is
 * posted, and verify() sends the digits as payOrderId and forwards results to
 * mFragmentSwitchListener. Each request calls busy() first and idle() in every callback, and the
 * refresh control and help links reuse info() and the switch listener.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.model.behavior.BehaviorHelper;
import com.meituan.android.yoda.plugins.PluginManager;
import com.meituan.android.yoda.util.ActivityStateUtil;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.widget.drawable.CircleLoadingDrawable;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.ImageTextView;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;
import java.util.Map;

public class MerchantTradeNumber extends BaseFragment {
    private ImageTextView mPayTypeTextView;
    private BaseTextView findHowTextView;
    private TextView mFindHowTipTextView;
    private TextView mPayDateTextView;
    private TextView mPayNumberTextView;
    private TextView mRefreshTextView;
    /**
     * Refresh control; its visibility and enabled state follow the remaining count applied in
     * setRemainCount.
     */
    private View mRefreshViewGroup;
    /**
     * Shown when a prompt arrives. A handled error status hides it with GONE, while a failed
     * request leaves it INVISIBLE so it keeps its space.
     */
    private View mContentViewGroup;

    private TextInputView mTextInputView;

    static {
        PaladinResources.record("e982dd66ea0603e4fd25578277a23516");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.yoda_fragment_merchanttradenumber), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        info();

        // Unlike the error fragment, this passes an empty bid and a callback built from this
        // fragment.
        processChooseOtherTypeView(view, R.id.yoda_merchantTradeNumber_choose_other_type,
                "", MerchantTradeNumberCallback.create(this));
    }

    /**
     * Package-visible so callbacks outside this class can hide the soft keyboard tied to the input
     * boxes.
     */
    final void hideInput() {
        ActivityStateUtil.hideSoftInput(mTextInputView);
    }

    private void initView(View view) {
        mPayTypeTextView = (ImageTextView) view.findViewById(R.id.yoda_merchantTradeNumber_title);
        mRefreshViewGroup = view.findViewById(R.id.yoda_merchantTradeNumber_refresh_viewGroup);
        mRefreshViewGroup.setOnClickListener(MerchantTradeNumberViewClickListener.create(this));
        mRefreshTextView = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_refresh_textView);
        // Padding is in raw pixels, while setTextSize(12) uses scaled pixels, the TextView default
        // unit.
        mRefreshTextView.setPadding(10, 10, 10, 10);
        mRefreshTextView.setTextSize(12);
        // The refresh text takes the custom color only for a non-default style, whereas the
        // find-how text below always takes it.
        if (!UiConfigManager.getConfig().isDefaultStyle()) {
            mRefreshTextView.setTextColor(UiConfigManager.getConfig().getTextColor());
        }
        ImageView rotateView = (ImageView) view.findViewById(R.id.yoda_merchantTradeNumber_refresh_img);
        // The refresh icon is a loading drawable tinted with the configured theme color.
        rotateView.setBackground(new CircleLoadingDrawable().setColor(UiConfigManager.getConfig().getThemeColor()));
        mContentViewGroup = view.findViewById(R.id.yoda_merchantTradeNumber_content_viewGroup);
        mPayDateTextView = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_date);
        mPayNumberTextView = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_number);
        findHowTextView = (BaseTextView) view.findViewById(R.id.yoda_merchantTradeNumber_findHow);
        viewBindData(findHowTextView, "b_x17z9t6v");
        findHowTextView.setTextColor(UiConfigManager.getConfig().getTextColor());

        mTextInputView = (TextInputView) view.findViewById(R.id.yoda_merchantTradeNumber_textInputView);
        // Four boxes with input type InputType.TYPE_CLASS_NUMBER. So only digits are
        // entered, and the completed value is four characters.
        mTextInputView.setFrameHeight(DisplayUtils.dpToPx(45))
                .setFrameWidth(DisplayUtils.dpToPx(38))
                .setFrameBorderWidth(DisplayUtils.dpToPx(0.5f))
                .setFrameRadius(DisplayUtils.dpToPx(1))
                .setFrameColor(Color.parseColor("#DCDCDC"))
                .setFrameFilledColor(Color.WHITE)
                .setTextSize(DisplayUtils.spToPx(25))
                .setFrameSpace(DisplayUtils.dpToPx(15))
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setFocusOnShow(true)
                .setFrameCount(4)
                .setInputCompleteListener(MerchantTradeNumberBooleanListener.create(this))
                .setContentInputListener(MerchantTradeNumberStringListener.create(this));

        // This tip text is filled later by setPayType to match the pay type.
        mFindHowTipTextView = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_findHow_tip);
    }

    final void onRefreshClick(View view) {
        info();
    }

    /**
     * Only a true value starts verification, and it is posted to run 66 ms later rather than
     * inline.
     */
    final void onInputFocusChanged(Boolean hasFocus) {
        if (hasFocus) {
            postDelayed(MerchantTradeVerifyRunnable.create(this), 66);
        }
    }

    /**
     * Each change to the typed content is recorded for behavior data together with the input view.
     */
    final void onContentInput(String input) {
        BehaviorHelper.recordInput(mTextInputView, input);
    }

    private void info() {
        // Marks the fragment busy before the request; both callbacks call idle() first, so the
        // busy state ends on every outcome.
        busy();
        info(null, new RequestCallback<YodaResult>() {
            @Override
            public void onSuccess(String response, @NonNull YodaResult responseData) {
                idle();

                // There are three outcomes. A parsed prompt fills the content, no prompt with
                // status 0 and an error is handled as an error, and anything else shows a
                // network-error toast. For example, a response with status 0, an error and no
                // prompt hides the content and keyboard, then passes the error to processError.
                Prompt prompt = gsonParsePrompt(responseData, Map.class);
                if (null != prompt) {
                    mContentViewGroup.setVisibility(View.VISIBLE);
                    // A failure while setting the pay type is swallowed, so the date, number and
                    // remaining count are still set.
                    try {
                        setPayType(prompt.paytype);
                    } catch (Exception e) {
                        /*我们并不关心这里的异常，如果出现异常，那么只是没有支付方式而已*/
                    }
                    setPayDate(prompt.paydate);
                    setPayNumber(prompt.payno);
                    setRemainCount(prompt.remaincount);
                    // Focus moves to the input only after the content group is visible.
                    mTextInputView.requestInputFocus();
                } else if (responseData.status == 0 && responseData.error != null) {
                    handleOnError();
                    processError(response, responseData.error, false);
                } else if (!isActivityFinishing()) {
                    DisplayUtils.showToast(getActivity(), R.string.yoda_error_net);
                }
            }

            @Override
            public void onError(String response, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                idle();
                handleOnError();
                // handleOnError sets GONE first, and this line then overrides it with INVISIBLE.
                mContentViewGroup.setVisibility(View.INVISIBLE);
                processError(response, error, false);
            }
        });
    }

    private void handleOnError() {
        mContentViewGroup.setVisibility(View.GONE);
        ActivityStateUtil.hideSoftInput(mTextInputView);
    }

    private void setPayType(String payType) {
        // Case-insensitive match against a string resource; any other value, including null, takes
        // the second branch.
        if (DisplayUtils.getString(R.string.yoda_complete_merchant_trade_number_use_zhifubao).equalsIgnoreCase(payType)) {
            mPayTypeTextView.setContent(
                    DisplayUtils.getString(R.string.yoda_complete_merchant_trade_number_via_order_info),
                    BitmapFactory.decodeResource(getResources(), PaladinResources.resolve(R.drawable.yoda_icon_alipay)),
                    3, 5);
            mFindHowTipTextView.setText(String.format(DisplayUtils.getString(R.string.yoda_complete_merchant_trade_number_tips1)));
            findHowTextView.setOnClickListener(MerchantTradePayTypeClickListener.create(this));
        } else {
            mPayTypeTextView.setContent(DisplayUtils.getString(R.string.yoda_complete_merchant_trade_number_use_wechat),
                    BitmapFactory.decodeResource(getResources(), PaladinResources.resolve(R.drawable.yoda_icon_wechat)),
                    3, 5);
            mFindHowTipTextView.setText(DisplayUtils.getString(R.string.yoda_complete_merchant_trade_number_tips2));
            findHowTextView.setOnClickListener(MerchantTradeSecondPayTypeClickListener.create(this));
        }
    }

    /**
     * Asks the switch listener for type 2147483644 with a bundle whose wenview_url entry is the
     * plugin base URL plus the help path for the first branch's pay type. Nothing happens without
     * a switch listener.
     */
    final void onAlipayHowClick(View view) {
        if (mFragmentSwitchListener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("wenview_url", PluginManager.getInstance().getBaseUrl() + "v2/app/orderIdExa?requestCode=j32f-42&payordertype=alipay&appType=4");
            mFragmentSwitchListener.onFragmentSwitch(mRequestCode, 2147483644, bundle);
        }
    }

    /**
     * Same as onAlipayHowClick, but the query names the second branch's pay type.
     */
    final void onWechatHowClick(View view) {
        if (mFragmentSwitchListener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("wenview_url", PluginManager.getInstance().getBaseUrl() + "v2/app/orderIdExa?requestCode=j32f-42&payordertype=wechat&appType=4");
            mFragmentSwitchListener.onFragmentSwitch(mRequestCode, 2147483644, bundle);
        }
    }

    private void setPayDate(String payDate) {
        String format = DisplayUtils.getString(R.string.yoda_complete_merchant_trade_number_pay_time);
        // A null date is formatted as an empty string, so the label still appears.
        mPayDateTextView.setText(String.format(format, payDate == null ? "" : payDate));
    }

    private void setPayNumber(String payNumber) {
        String format = DisplayUtils.getString(R.string.yoda_complete_merchant_trade_number_merchant_number);
        mPayNumberTextView.setText(String.format(format, payNumber == null ? "" : payNumber));
        // Scaling runs after the text is set because it measures the current text.
        scaleTextSize();
    }

    private void scaleTextSize() {
        // 商户单号有可能会比较长，这里需要处理下当TextView的宽度不足以展示所有内容时的情形
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The available width is the screen width minus 34 dp. For a 1080 px screen at density 3,
        // that is 1080 − 102 = 978 px.
        float textWidth = width - DisplayUtils.dpToPx(34);
        // Shrinks the paint size by 1 px per pass until the measured text fits. For example, text
        // measuring 1000 px at size 42 keeps shrinking until its measured width is at most 978 px.
        while (mPayNumberTextView.getPaint().measureText(mPayNumberTextView.getText().toString()) > textWidth) {
            float textSize = mPayNumberTextView.getPaint().getTextSize();
            mPayNumberTextView.getPaint().setTextSize(textSize - 1);
        }
        // 最终需要设置商户单号和支付时间的字体大小相同
        mPayDateTextView.getPaint().setTextSize(mPayNumberTextView.getPaint().getTextSize());
    }

    private void setRemainCount(int remainCount) {
        // Three or more remaining shows the generic refresh text, and 1 or 2 fills the count into
        // the text; for example, 2 formats the string with 2. Zero or less hides and disables the
        // control, so it keeps its space but can't be clicked.
        if (remainCount >= 3) {
            mRefreshTextView.setText(DisplayUtils.getString(R.string.yoda_complete_merchant_trade_number_another_group));
            mRefreshViewGroup.setVisibility(View.VISIBLE);
            mRefreshViewGroup.setEnabled(true);
        } else if (remainCount > 0) {
            mRefreshTextView.setText(String.format(DisplayUtils.getString(R.string.yoda_complete_merchant_trade_number_left_group), remainCount));
            mRefreshViewGroup.setVisibility(View.VISIBLE);
            mRefreshViewGroup.setEnabled(true);
        } else {
            mRefreshViewGroup.setVisibility(View.INVISIBLE);
            mRefreshViewGroup.setEnabled(false);
        }
    }

    final void verify() {
        busy();
        HashMap<String, String> params = new HashMap<>();
        // getFullStr supplies the typed digits, sent as the single payOrderId parameter.
        params.put("payOrderId", mTextInputView.getFullStr());
        // Every callback calls idle() first. Switches and responses are forwarded to
        // mFragmentSwitchListener when it is set, while cancel only idles.
        verify(params, new FragmentSwitchListener() {

            @Override
            public void onListSwitch(String lastCid, int nextType, Bundle extras) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(lastCid, nextType, extras);
                }
            }

            @Override
            public void onFragmentSwitch(String lastCid, int nextType, Bundle extras) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(lastCid, nextType, extras);
                }
            }

            @Override
            public void onYodaResponse(String cid, String responseData) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(cid, responseData);
                }
            }

            @Override
            public void onCancel(String lastCid) {
                idle();
            }

            @Override
            public void onError(String lastCid, com.meituan.android.yoda.retrofit.Error error) {
                idle();
                // 错误码为 121072 时重新拉取订单信息
                if (error != null && error.code == 121072) {
                    // Refetching replaces the prompt and returns before the input is cleared or
                    // the error is reported.
                    info();
                    return;
                }
                // Other errors clear the boxes so the user can type again, then go to processError
                // with true, unlike the false passed from info().
                mTextInputView.clearInput();

                // 输入商户订单号错误的情形
                processError(lastCid, error, true);
            }
        });
    }

    /**
     * Visibility changes need no work here, unlike the error fragment, which refreshes its text.
     */
    @Override
    protected void onVisibleChanged(boolean isVisible) {

    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    void recycle() {

    }

    @Override
    String getCid() {
        // A fixed cid, unlike the class-name cid of InfoErrorFragment.
        return "c_ju1938mx";
    }

    @Override
    int getType() {
        return 97;
    }
}
