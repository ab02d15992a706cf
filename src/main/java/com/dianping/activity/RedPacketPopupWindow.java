/*
 * Shows a red packet sending panel as its own activity over a background view and hands the chosen
 * count back to the caller. Values from getStringParam and getIntParam fill in the texts, the
 * remaining count and the starting count, and the counter stays between zero and the remaining
 * count. Send slides the panel out and opens a confirmation popup. Confirming returns RESULT_OK
 * with a "count" extra, while cancelling slides the panel back in. Tapping the background or the
 * close button leaves with no result, and each exit goes through finishActivity, which delays the
 * finish so the out animation can play.
 */
package com.dianping.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dianping.android_jla_live_dppos.R;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.widget.CounterView;
import com.dianping.widget.view.NovaButton;

public class RedPacketPopupWindow extends MerchantActivity {
    private String mLiveId;
    private String mRedPacketContent;
    private String mRedPacketRule;
    private int mRemainCount;
    Context mContext;
    CounterView mCounterView;
    Animation mPopupIn;
    Animation mPopupOut;
    View mPopupWindow;
    View mBg;
    PopupWindow mConfirmDialog;
    NovaButton mSendButton;

    /**
     * Lower bound of the counter; it is always zero, the same value that disables the send button.
     */
    private int mMinCount;
    private int mCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.live_popup_window_manager);
        mContext = getApplicationContext();

        initData();
        initView();
    }

    private void initData() {
        mMinCount = 0;
        mLiveId = getStringParam("liveid");
        mRedPacketContent = getStringParam("content");
        mRedPacketRule = getStringParam("action");
        mRemainCount = getIntParam("remain");
        mCount = getIntParam("count");
    }

    private void initView() {
        mPopupIn = AnimationUtils.loadAnimation(mContext, R.anim.popup_up_in);
        // setFillAfter keeps the panel at the end of each animation, so after mPopupOut it stays
        // hidden until mPopupIn is started again.
        mPopupIn.setFillAfter(true);
        mPopupOut = AnimationUtils.loadAnimation(mContext, R.anim.popup_up_out);
        mPopupOut.setFillAfter(true);
        mBg = findViewById(R.id.live_popup_window_bg);
        mBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
                finishActivity();
            }
        });
        mPopupWindow = findViewById(R.id.live_red_packet_popup_window_dialog);
        // Tapping the panel itself only hides the soft keyboard.
        mPopupWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
            }
        });
        mPopupWindow.startAnimation(mPopupIn);
        findViewById(R.id.live_red_packet_popup_window_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
                finishActivity();
            }
        });
        // The rule text replaces the layout's own text only when a non-empty value is passed.
        if(!TextUtils.isEmpty(mRedPacketRule)) {
            ((TextView) findViewById(R.id.live_red_packet_popup_window_rule)).setText(mRedPacketRule);
        }
        ((TextView) findViewById(R.id.live_red_packet_popup_window_content_tv)).setText(mRedPacketContent);
        ((TextView) findViewById(R.id.live_red_packet_remain_count_tv)).setText(Html.fromHtml("可发<font color=\"#FF6633\">" + String.valueOf(mRemainCount) + "</font>个"));
        // The upper bound comes from the "remain" parameter, the lower bound is zero, and the
        // start value is the "count" parameter.
        mCounterView = (CounterView) findViewById(R.id.live_red_packet_counter);
        mCounterView.setMaxCount(mRemainCount);
        mCounterView.setMinCount(mMinCount);
        mCounterView.setCount(mCount);
        mCounterView.setCounterMultiplier(100);
        mCounterView.setOnCounterViewListener(new CounterView.CounterViewListener() {
            @Override
            public void onCountValueChanged(int id, int count) {
                // A count of zero disables send and sets white text; any other count enables it
                // with black text.
                if (count == 0){
                    mSendButton.setEnabled(false);
                    mSendButton.setTextColor(mContext.getResources().getColor(R.color.white));
                } else {
                    mSendButton.setEnabled(true);
                    mSendButton.setTextColor(mContext.getResources().getColor(R.color.black));
                }

            }
        });

        mSendButton = (NovaButton) findViewById(R.id.send_redbag);
        mSendButton.gaUserInfo.title = mLiveId;
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRedPacket();
            }
        });
        // Same rule as the counter listener, applied here to the starting count.
        mSendButton.setEnabled(mCount != 0);
        mSendButton.setTextColor(mCount != 0 ? mContext.getResources().getColor(R.color.black) : mContext.getResources().getColor(R.color.white));

        View confirmView = View.inflate(this, R.layout.live_popup_window_red_packect_confirm_layout, null);
        mConfirmDialog = new PopupWindow(confirmView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // With focus, outside touch and a background drawable set, a tap outside closes the popup,
        // and its dismiss listener slides the panel back in.
        mConfirmDialog.setFocusable(true);
        mConfirmDialog.setOutsideTouchable(true);
        mConfirmDialog.setAnimationStyle(R.style.live_popup_window);
        mConfirmDialog.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mConfirmDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow.startAnimation(mPopupIn);
            }
        });
        confirmView.findViewById(R.id.live_red_packet_confirm_dialog_determine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read from the counter at confirmation time, not from the starting
                // mCount.
                Intent intent = new Intent();
                intent.putExtra("count", mCounterView.getCount());
                setResult(RESULT_OK, intent);
                finishActivity();
            }
        });
        confirmView.findViewById(R.id.live_red_packet_confirm_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmDialog.dismiss();
                mPopupWindow.startAnimation(mPopupIn);
            }
        });
    }

    /**
     * The panel is hidden first, so the confirmation popup at the bottom of mBg is the only panel
     * on screen.
     */
    void sendRedPacket() {
        closePopupWindow();
        mConfirmDialog.showAtLocation(mBg, Gravity.BOTTOM, 0, 0);
    }

    void closePopupWindow() {
        mPopupWindow.startAnimation(mPopupOut);
        hideSoftInput();

    }

    void finishActivity() {
        // The 500 ms delay gives the out animation time to play; then the confirmation popup is
        // dismissed, the activity finishes and its exit transition is turned off.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mConfirmDialog.dismiss();
                finish();
                overridePendingTransition(0, 0);
            }
        }, 500);
    }

    void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the panel's window token, and only when the input method
        // reports it is active.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(mPopupWindow.getWindowToken(), 0);
        }
    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 2);
    }

    @Override
    protected int activityTheme() {
        return R.style.RedPacket_Theme;
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }

}
