/*
 * Button that starts playback when clicked, through the parent panel's media player control, with
 * a light flag read from lightFlagWhenPlay (default 1). After starting the player it passes the
 * click on to PanelImageButton's onClick.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class PlayImageButton extends PanelImageButton implements View.OnClickListener {

    private int defaultLightFlag = 1;

    static {
        b.a("ee60831a17abcd952a7b53c3c9f719b4");
    }

    public PlayImageButton(Context context) {
        this(context, null);
    }

    public PlayImageButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray arr = context.obtainStyledAttributes(attrs, new int[]{
                R.attr.lightFlagWhenPlay
        });
        defaultLightFlag = arr.getInt(0, 1);
        arr.recycle();
    }

    @Override
    public int getType() {
        // Falls back to type 111 when no panelItemType was set.
        return attributes.itemType == -1 ? 111 : attributes.itemType;
    }

    @Override
    public void onClick(View v) {
        // Without a parent panel or player control nothing is started, but the superclass click
        // handling still runs.
        if (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            attributes.controlPanelParent.getMediaPlayerControl().start(true, defaultLightFlag);
        }
        super.onClick(v);
    }

    public void setDefaultLightFlag(int defaultLightFlag) {
        this.defaultLightFlag = defaultLightFlag;
    }
}
