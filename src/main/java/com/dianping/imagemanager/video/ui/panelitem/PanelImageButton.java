/*
 * Image panel item that stays registered as its own click listener and forwards each click to a
 * separately stored listener. Outside calls to setOnClickListener only swap that stored listener.
 */
package com.dianping.imagemanager.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class PanelImageButton extends PanelImageItem
        implements View.OnClickListener{

    public PanelImageButton(Context context) {
        this(context,null,0);
    }

    public PanelImageButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Going through super bypasses the override below. Registering a listener also makes the
        // view clickable, so it takes taps before any custom listener is set.
        super.setOnClickListener(this);
    }

    @Override
    public int getType() {
        return attributes.itemType == ITEM_TYPE_NOT_ASSIGNED ? TYPE_IMAGE_BUTTON : attributes.itemType;
    }

    private View.OnClickListener customClickListener;

    @Override
    public void onClick(View view) {
        if (customClickListener != null) {
            customClickListener.onClick(view);
        }
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // Passing null only silences clicks. The view stays clickable, with itself as the
        // listener.
        customClickListener = l;
    }
}
