/*
 * Holds a roster row's view references (name text, portrait, navigation layout and text,
 * separator) and its row type.
 */
package com.sankuai.xm.ui.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.ui.view.RoundImageView;

public class RosterViewHolder {
    public TextView tvNick = null;
    public RoundImageView imgPortrait = null;
    public RelativeLayout rlNavigation = null;
    public TextView tvNavigation = null;
    public View imgSeperate = null;

    public int type;
}
