package com.sankuai.xm.ui.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.sankuai.xm.ui.R;

/**
 * The group settings' footer under the member grid: the expand/collapse row, the group's name and
 * description, its switches (top, notify, save to contacts) and the destroy and quit buttons.
 */
public class GridFootView extends LinearLayout {

    public GridFootView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_group_setting_foot, this);
    }
}
