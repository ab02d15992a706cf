/*
 * Shows a share icon in the mButtonRR button and routes taps on that icon to the listener passed
 * in. The empty setRRButton override stops callers from replacing that button later.
 */
package com.dianping.web.zeus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.dianping.zeus.widget.DefaultTitleBar;

public class ShareTitleBar extends DefaultTitleBar {

    public ShareTitleBar(Context context, final View.OnClickListener clickListener) {
        super(context);
        // The button and icon are shown and the listener attached only when the button has an
        // image view.
        ImageView ivShare = mButtonRR.mIv;
        if (ivShare != null) {
            mButtonRR.setVisibility(VISIBLE);
            ivShare.setVisibility(VISIBLE);
            ivShare.setImageDrawable(getResources().getDrawable(R.drawable.h5_share_dpgj));
            mButtonRR.mIv.setOnClickListener(clickListener);
        }
    }

    /**
     * This constructor sets up no share icon.
     */
    public ShareTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRRButton(String text, String icon, boolean disable, final View.OnClickListener listener) {
        //disable custom title bar right button
    }

}
