/*
 * Play-only image button for the control panel. On click it starts the attached player, if a panel
 * and player are present, and then passes the click on to PanelImageButton's own handler.
 */
package com.dianping.imagemanager.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 *  播放按钮
 */
public class PlayImageButton extends PanelImageButton implements View.OnClickListener{

    public PlayImageButton(Context context) {
        this(context, null, 0);
    }

    public PlayImageButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getType() {
        // Uses 111 as the type unless the layout set an item type.
        return attributes.itemType == -1 ? 111 : attributes.itemType;
    }

    @Override
    public void onClick(View v) {
        if(attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null){
            attributes.controlPanelParent.getMediaPlayerControl().start(true, 1);
        }
        super.onClick(v);
    }
}
