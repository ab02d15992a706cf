/*
 * Image panel item that registers itself as the view's click listener and forwards each click to a
 * listener kept in a field. setOnClickListener is overridden to only store that listener, so the
 * view's own registration never changes. Its type falls back to TYPE_IMAGE_BUTTON when no type is
 * assigned in XML.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.android.paladin.b;

public class PanelImageButton extends PanelImageItem implements View.OnClickListener {

    private OnClickListener customClickListener;

    static {
        b.a("9d68dc7c876350ed6f9e37d663cd0634");
    }

    //--------------------------------------- constructor start ---------------------------------//

    public PanelImageButton(Context context) {
        this(context, null);
    }

    public PanelImageButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must call the superclass method, because this class's override only stores the listener
        // and would not register the view.
        super.setOnClickListener(this);
    }

    //--------------------------------------- constructor end ---------------------------------//

    @Override
    public int getType() {
        if (attributes.itemType == ITEM_TYPE_NOT_ASSIGNED) {
            return TYPE_IMAGE_BUTTON;
        } else {
            return attributes.itemType;
        }
    }


    @Override
    public void onClick(View view) {
        if (customClickListener != null) {
            // With no stored listener, a click is consumed and ignored.
            customClickListener.onClick(view);
        }
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
        // Replaces or clears (with null) the forwarded listener without touching the view's
        // registration.
        customClickListener = onClickListener;
    }
}
