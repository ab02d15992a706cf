/*
 * Centered popup shown while voice is recorded, switching between a recording panel and a cancel
 * panel and showing countdown text and a mic level image. show and dismiss are guarded by mShow,
 * so repeated calls do nothing, and dismiss restores the countdown views and mic image.
 * countBackwards stores its text in mLastText so switchUI can carry the latest countdown onto
 * whichever panel becomes visible. The calibrated voice energy is loaded from
 * MessageTransferManager when the popup is built.
 */
package com.sankuai.xm.ui.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.service.MessageTransferManager;

import java.util.ArrayList;
import java.util.List;

public class PopupVoiceMail extends View {

    private PopupWindow mPopupWindow = null;

    private View mView = null;

    private Context mContext = null;

    private View mParentView = null;

    private TextView mTvNote = null;

    private ImageView mIvMic = null;

    private boolean mShow = false;

    private boolean mSwitch = true;

    /**
     * First ten accepted energy samples; once it holds ten, calculateAverageEnergy stops adding to
     * it.
     */
    private List<Integer> mSavedEnergy = new ArrayList<Integer>();

    /**
     * Baseline voice energy, loaded from MessageTransferManager and replaced by the average of ten
     * samples.
     */
    private int mAverageEnergy = 0;

    private boolean mDisplayCancel = false;
    private RelativeLayout mRLRecord = null;
    private RelativeLayout mRLCancel = null;
    private TextView mTvCancelNote = null;
    private TextView mTvRemainTimeTip = null;

    private TextView mTvRemainTime = null;

    /**
     * Latest countdown text, kept so switchUI can copy it to the other panel; null until
     * countBackwards runs, and again after dismiss.
     */
    private String mLastText = null;
    private int mLastStep = 0;

    /**
     * Inflates the popup layout and wraps it in a PopupWindow sized to its content; the window
     * appears only when show is called.
     */
    public PopupVoiceMail(Context context, View parent) {
        super(context);
        mContext = context;
        mParentView = parent;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = layoutInflater.inflate(R.layout.chat_view_popup_message, null);
        mRLRecord = ((RelativeLayout) mView.findViewById(R.id.rl_vm_record));
        mRLCancel = ((RelativeLayout) mView.findViewById(R.id.rl_vm_record_cancel));
        mTvNote = (TextView) mView.findViewById(R.id.tv_note);
        mIvMic = (ImageView) mView.findViewById(R.id.img_vmail_mic);
        mTvCancelNote = (TextView) mView.findViewById(R.id.tv_note_cancel);
        mTvRemainTimeTip = (TextView) mView.findViewById(R.id.uisdk_view_popup_message_remain_time_tip);
        mTvRemainTime = (TextView) mView.findViewById(R.id.uisdk_view_popup_message_remain_time);
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mAverageEnergy = MessageTransferManager.getInstance().getVoiceEnergy(getContext());
    }

    public void show() {
        if (!mShow) {
            mPopupWindow.setTouchable(true);
            mPopupWindow.setFocusable(false);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Shown centered over the parent view's window, with no offset.
            mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
            mShow = true;
        }
    }

    /**
     * update applies the new setting to a window that is already showing.
     */
    public void setOutsideTouchable(boolean touchable) {
        mPopupWindow.setOutsideTouchable(touchable);
        mPopupWindow.update();
    }

    public void dismiss() {
        if (mShow) {
            mPopupWindow.dismiss();
            mShow = false;
            mLastText = null;
            mTvRemainTimeTip.setVisibility(View.GONE);
            mTvRemainTime.setVisibility(View.GONE);
            mIvMic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows exactly one of the two panels and, once a countdown has run, copies its last text onto
     * the panel now visible.
     */
    public void switchUI(boolean displayCancel) {
        mDisplayCancel = displayCancel;

        if (mDisplayCancel) {
            mRLRecord.setVisibility(View.GONE);
            mRLCancel.setVisibility(View.VISIBLE);
            if (mLastText != null) {
                mTvCancelNote.setText(mLastText);
            }
        } else {
            mRLRecord.setVisibility(View.VISIBLE);
            mRLCancel.setVisibility(View.GONE);
            if (mLastText != null) {
                mTvNote.setText(mLastText);
            }
        }
    }

    /**
     * Passes the energy straight through as the drawable level of the mic image.
     */
    public void switchMicLogo(int energy) {
        mIvMic.setImageLevel(energy);
    }

    /**
     * Accepts a sample only while fewer than ten are stored, it is non-zero, and it is less than
     * 100 above the current average. The tenth accepted sample triggers the average, which is
     * saved and returned; for example, samples 100, 110, up to 190 sum to 1450 and average 145.
     * Every other call returns the input unchanged.
     */
    private int calculateAverageEnergy(int energy) {
        if (mSavedEnergy.size() < 10 && energy != 0 && ((energy - mAverageEnergy) < 100)) {
            mSavedEnergy.add(energy);
            if (mSavedEnergy.size() == 10) {
                int sum = 0;
                for (int i = 0; i < mSavedEnergy.size(); i++) {
                    sum += mSavedEnergy.get(i);
                }
                // Integer division, so the average is truncated.
                mAverageEnergy = sum / mSavedEnergy.size();
                MessageTransferManager.getInstance().setVoiceEnergy(getContext(), mAverageEnergy);
                return mAverageEnergy;
            }
        }

        return energy;
    }

    /**
     * Builds the text as prefix resource + num + suffix resource and writes it to the panel
     * currently shown.
     */
    public void countBackwards(int num) {
        String text = mContext.getResources().getString(R.string.str_last)
                + num + mContext.getResources().getString(R.string.str_second);
        if (!mDisplayCancel) {
            mTvNote.setText(text);
        } else {
            mTvCancelNote.setText(text);

        }
        mLastText = text;

    }

    public void setSwitch(boolean val) {
        mSwitch = val;
    }

    /**
     * Shows the countdown only for 1 to 9 whole seconds: 9999 ms shows 9, and 500 ms shows
     * nothing. The mic icon is hidden until dismiss shows it again.
     */
    public void setStampNotifyText(long millisecond) {
        long time = millisecond / 1000;

        if (time < 10 && time > 0) {
            mTvRemainTime.setText(String.valueOf(time));
            mTvRemainTimeTip.setVisibility(View.VISIBLE);
            mTvRemainTime.setVisibility(View.VISIBLE);
            mIvMic.setVisibility(View.GONE);
        }
    }
}
