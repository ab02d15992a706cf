/*
 * An abstract Android ViewGroup that carries analytics tagging data for the widgets built on it.
 * Each constructor creates an OverlayManager bound to this view and to gaUserInfo. Every tracking
 * getter and setter (GA string, bid, event info, user info) forwards unchanged to that manager.
 * The two constructors that take an AttributeSet also read an expose block id from XML.
 */
package com.dianping.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.dianping.judas.OverlayManager;
import com.dianping.judas.interfaces.GAViewDotter;
import com.meituan.android.common.statistics.entity.EventInfo;

public abstract class NovaViewGroup extends ViewGroup implements GAViewDotter {


    protected OverlayManager mProxy;
    /**
     * The field initializer runs after super() and before each constructor body, so the
     * OverlayManager always receives this non-null instance.
     */
    public GAUserInfo gaUserInfo = new GAUserInfo();
    protected OnClickListener mListener;
    protected String mExposeBlockId;

    public NovaViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mProxy = new OverlayManager(this, gaUserInfo);
        getAttrs(context, attrs);
    }

    public NovaViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProxy = new OverlayManager(this, gaUserInfo);
        getAttrs(context, attrs);
    }

    public NovaViewGroup(Context context) {
        super(context);
        // No XML attributes are read here, so mExposeBlockId stays null until setExposeBlockId is
        // called.
        mProxy = new OverlayManager(this, gaUserInfo);
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        // Index 0 in the next line refers to the single entry in this attribute array.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{R.attr.exposeBlockId});
        // Returns null when the layout does not set the attribute; recycle must come after all
        // reads.
        mExposeBlockId = ta.getString(0);
        ta.recycle();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        // The listener is registered with the view and also kept in mListener; passing null clears
        // both.
        mListener = listener;
    }

    public void setGAString(String string) {
        mProxy.setGAString(string);
    }

    public void setGAString(String string, String element_id) {
        mProxy.setGAString(string, element_id);
    }

    public void setGAString(String string, String element_id, int index) {
        mProxy.setGAString(string, element_id, index);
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
    public String getBid(EventType eventType){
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
        // Replaces any value read from XML attributes.
        mExposeBlockId = exposeBlockId;
    }
}
