/*
 * Adds statistics tagging to a stock image button. Each constructor lets the platform build the
 * view first, and only then binds an OverlayManager to this view and gaUserInfo. The constructors
 * that take XML attributes also load exposeBlockId into mExposeBlockId, which setExposeBlockId can
 * later replace.
 */
package com.dianping.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.dianping.dppos.R;
import com.dianping.judas.OverlayManager;
import com.dianping.judas.interfaces.GAViewDotter;
import com.meituan.android.common.statistics.entity.EventInfo;

/**
 * an image button that reports its taps and exposures under the statistics id given with setGAString; the
 * statistics getters and setters delegate to mProxy, as in NovaViewGroup.
 */
public class NovaImageButton extends ImageButton implements GAViewDotter {

    /**
     * This is null while the superclass constructor runs, so any forwarding method reached from
     * inside super(...) would find no manager.
     */
    protected OverlayManager mProxy;
    /**
     * Field initializers run after super(...) returns and before the rest of the constructor, so
     * this object already exists when the manager receives it.
     */
    public GAUserInfo gaUserInfo = new GAUserInfo();
    protected View.OnClickListener mListener;
    protected String mExposeBlockId;

    /**
     * This constructor gets no attributes, so getAttrs is skipped and mExposeBlockId stays null
     * until setExposeBlockId sets it.
     */
    public NovaImageButton(Context context) {
        super(context);
        mProxy = new OverlayManager(this, gaUserInfo);
    }

    public NovaImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProxy = new OverlayManager(this, gaUserInfo);
        getAttrs(context, attrs);
    }

    public NovaImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mProxy = new OverlayManager(this, gaUserInfo);
        getAttrs(context, attrs);
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{R.attr.exposeBlockId});
        // Index 0 is the one attribute requested above, and the result is null when the layout
        // leaves it out.
        mExposeBlockId = ta.getString(0);
        // The TypedArray must not be read after recycle, so the value is taken out first.
        ta.recycle();
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is registered with the platform first, and mListener keeps the same one for
        // subclasses to reach.
        super.setOnClickListener(listener);
        mListener = listener;
    }

    public void setGAString(String string) {
        mProxy.setGAString(string);
    }

    public void setGAString(String string, String elementId) {
        mProxy.setGAString(string, elementId);
    }

    public void setGAString(String string, String elementId, int index) {
        mProxy.setGAString(string, elementId, index);
    }

    public void setGAString(String string, GAUserInfo gaInfo) {
        mProxy.setGAString(string, gaInfo);
    }

    @Override
    public String getGAString() {
        return mProxy.getGAString();
    }

    @Override
    public GAUserInfo getGAUserInfo() {
        return mProxy.getGAUserInfo();
    }

    @Override
    public void setBid(String bid, EventType eventType) {
        mProxy.setBid(bid, eventType);
    }

    @Override
    public String getBid(EventType eventType) {
        return mProxy.getBid(eventType);
    }

    @Override
    public void setEventInfo(EventInfo eventInfo, EventType eventType) {
        mProxy.setEventInfo(eventInfo, eventType);
    }

    @Override
    public EventInfo getEventInfo(EventType eventType) {
        return mProxy.getEventInfo(eventType);
    }

    public void setExposeBlockId(String exposeBlockId) {
        mExposeBlockId = exposeBlockId;
    }
}
