/*
 * Shows the name, bank name, bank logo and card number returned by info(), then collects six
 * characters and submits them through verify() under the key bankCardNumber. refreshInfo runs once
 * from initView and brackets its request with busy() and idle(). On success it fills the text
 * views from the response's "prompt" map and reveals the verify block. The fragment registers
 * itself as the input-complete listener, so onEvent(true) is what starts verification. Every
 * verify() outcome first calls idle() and is then relayed to the FragmentSwitchListener held by
 * the base class. After an error the input is cleared for another attempt.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dianping.dppos.R;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.model.behavior.BehaviorHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.widget.view.BaseImageView;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.TextInputView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * 完成银行卡资料
 */
public class CompleteBankCardFragment extends BaseFragment implements StatusWatcher<Boolean> {

    TextInputView mTextInputView;
    RelativeLayout mVerifyBlockView;

    BaseTextView mTVBankCardName;
    BaseTextView mTVCardUserName;
    BaseTextView mTVBankCardNumber;
    BaseImageView mBankCardIcon;

    static {
        PaladinResources.record("0404684d519410b72b5278140405c279");
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.yoda_fragment_complete_bank_card_layout), container, false);
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(final View view) {
        mVerifyBlockView = (RelativeLayout) view.findViewById(R.id.yoda_complete_bank_block_view);
        mTVBankCardName = (BaseTextView) view.findViewById(R.id.yoda_bank_card_name);
        // The texts start empty and stay empty for any key that the response lacks or leaves
        // empty.
        mTVBankCardName.setText("");

        mTVCardUserName = (BaseTextView) view.findViewById(R.id.yoda_bank_card_user_name);
        mTVCardUserName.setText("");

        mTVBankCardNumber = (BaseTextView) view.findViewById(R.id.yoda_bank_card_number);
        mTVBankCardNumber.setText("");

        mTextInputView = (TextInputView) view.findViewById(R.id.yoda_bank_card_input_text_view);
        mBankCardIcon = (BaseImageView) view.findViewById(R.id.yoda_bank_icon);
        mBankCardIcon.setVisibility(View.GONE);
        mTextInputView.setFrameColor(Color.parseColor("#999999")) //设置边框颜色
                .setFrameAlterColor(Color.parseColor("#000000")) //边框切换颜色
                .setFrameBorderWidth(DisplayUtils.dpToPx(0.5f)) // 设置边框大小
                .setFrameSpace(DisplayUtils.dpToPx(11f)) //边框距离
                .setFrameWidth(DisplayUtils.dpToPx(37f)) //设置边框宽度
                .setTextSize(DisplayUtils.dpToPx(27f)) //设置字号大小
                .setMode(1) //显示模式
                .setFontStyle(2) //字体样式
                .setContentInputListener(this::onContentInput) //字符输入监听
                .setClickActivate(true) //是否点击激活
                .setInputCompleteListener(this) //输入完毕回调，此处为输入完成后自动提交
                .setKeyEnterListener(CompleteBankCardFragment::onKeyEnter); //自定义键盘点完成后回调
        // The input length is set after the configuration chain. onEvent later reads the six
        // characters back with getFullStr().
        mTextInputView.setInputLength(6);

        refreshInfo();
    }

    final void onContentInput(String data) {
        // Each change to the input is passed to BehaviorHelper together with the view it came
        // from.
        BehaviorHelper.recordInput(mTextInputView, data);
    }

    static void onKeyEnter() {
        // This only logs; submission goes through onEvent instead.
        Log.d("devuser", "keyEnter: ");
    }

    @Override
    void recycle() {

    }

    private void refreshInfo(){
        // busy() here is matched by idle() as the first step of both callbacks.
        busy();
        info(null, new RequestCallback<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull final YodaResult yodaResult) {
                idle();
                Map<String,Object> map = null;
                try{
                    // The cast is unchecked. A non-map value throws, which jumps to the catch
                    // below and skips revealing the verify block.
                    map = (Map)yodaResult.data.get("prompt");
                    if (map != null){
                        String name = (String)map.get("name");
                        if (!TextUtils.isEmpty(name)&&mTVCardUserName != null){
                            mTVCardUserName.setText(name);
                        }
                        String bankName = null;
                        if (map.containsKey("bankName")){
                            bankName = (String)map.get("bankName");
                        }
                        String bankNameShort = null;
                        if (map.containsKey("bankNameShorthand")){
                            bankNameShort = (String)map.get("bankNameShorthand");
                        }
                        // With a bank name present, the user name is given a 25dp left margin, and
                        // only while the margin is still 0, so a repeat run does not reset it.
                        // Without a bank name the margin goes back to 0.
                        if (!TextUtils.isEmpty(bankName)){
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mTVCardUserName.getLayoutParams();
                            if (layoutParams.leftMargin == 0){
                                layoutParams.leftMargin = (int)DisplayUtils.dpToPx(25f);
                                mTVCardUserName.setLayoutParams(layoutParams);
                            }
                            if (mTVBankCardName != null){
                                mTVBankCardName.setText(bankName);
                            }
                        }else {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mTVCardUserName.getLayoutParams();
                            layoutParams.leftMargin = 0;
                            mTVCardUserName.setLayoutParams(layoutParams);
                        }

                        if (!TextUtils.isEmpty(bankNameShort)){
                            // The shorthand names the logo image file, with a .png suffix under a
                            // fixed resource path.
                            final String url = "http://static.example/v1/BUCKET_ID/yoda-resources/"+bankNameShort+".png";
                            if (mBankCardIcon != null){
                                try {
                                    Picasso.with(getContext());
                                } catch (Throwable e) {

                                    e.printStackTrace();
                                }
                                try {
                                    Picasso.with(getContext())
                                            .load(url)
                                            .into(mBankCardIcon);
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }
                        // The card number is shown only when it is non-empty, and it is shown
                        // grouped by processCardNumber.
                        String bankCardNumber = (String)map.get("bankCard");
                        if (!TextUtils.isEmpty(bankCardNumber)){
                            String processStr = processCardNumber(bankCardNumber);
                            if (mTVBankCardNumber != null){
                                mTVBankCardNumber.setText(processStr);
                            }
                        }
                    }
                    if (mVerifyBlockView != null){
                        mVerifyBlockView.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                idle();
                processError(requestCode,error,false);
            }
        });
    }

    /**
     * Appends a space after every fourth character by testing i % 4 == 3. For example,
     * "1234567890" gets spaces after indexes 3 and 7 and becomes "1234 5678 90".
     */
    private String processCardNumber(String cardNumber){
        StringBuilder stringBuilder = new StringBuilder();
        char[] cardNumArr = cardNumber.toCharArray();
        for (int i =0; i < cardNumArr.length; i++){
            stringBuilder.append(cardNumArr[i]);
            if (i % 4 == 3){
                stringBuilder.append(" ");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    protected void onVisibleChanged(final boolean isVisible) {
    }

    @Override
    public void onEvent(Boolean data) {
        // Only true starts a verification; false is ignored.
        if (data){
            // The page id given here is the same value that getCid() returns.
            Statistics.getChannel("techportal").writeModelClick(AppUtil.generatePageInfoKey(this), "b_techportal_0jjqthz3_mc", null, "c_techportal_739etd3c");
            Log.d("devuser","inputComplete: ");
            // Focus is cleared before the request so the input stops editing while verification
            // runs.
            mTextInputView.clearFocus();
            HashMap<String,String> params = new HashMap<>();
            params.put("bankCardNumber",mTextInputView.getFullStr());
            busy();
                   // Every callback calls idle() before forwarding, so the busy state set just
                   // above is always released whichever way verification ends.
                   verify(params, new FragmentSwitchListener() {
                @Override
                public void onListSwitch(final String requestCode, final int currentPosition, @Nullable final Bundle bundle) {
                    idle();
                    if(mFragmentSwitchListener != null){
                        mFragmentSwitchListener.onListSwitch(requestCode,currentPosition,bundle);
                    }
                }

                @Override
                public void onFragmentSwitch(final String requestCode, final int index, @Nullable final Bundle credits) {
                    idle();
                    if(mFragmentSwitchListener != null){
                        mFragmentSwitchListener.onFragmentSwitch(requestCode,index,credits);
                    }
                }

                @Override
                public void onYodaResponse(final String requestCode, final String tag) {
                    idle();
                    if(mFragmentSwitchListener != null){
                        mFragmentSwitchListener.onYodaResponse(requestCode,tag);
                    }
                }

                @Override
                public void onCancel(String requestCode) {
                    idle();
                    if(mFragmentSwitchListener != null){
                        mFragmentSwitchListener.onCancel(requestCode);
                    }
                }

                @Override
                public void onError(String requestCode, Error error) {
                    idle();
                    // When processErrorWithRefresh returns true, only the server message is shown.
                    // Otherwise the error goes to processError with the flag set to true.
                    if(processErrorWithRefresh(requestCode,error)){
                        DisplayUtils.showTip(getActivity(), error.message);
                    } else {
                        processError(requestCode,error,true);
                    }
                    // The input is cleared in both branches, so the user must type all six
                    // characters again.
                    mTextInputView.clearInput();
                }
            });
        }
    }

    @Override
    String getCid() {
        return "c_techportal_739etd3c";
    }

    @Override
    int getType() {
        return 111;
    }



}
