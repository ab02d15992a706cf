/*
 * Carries context shared by event payloads: the container scene and React context through weak
 * references, plus the bundle, bundle name and URL held strongly. Setters return this, so a
 * payload can be built in one chained expression. The getters for the weak fields return null when
 * the field was never set or the referent has been collected.
 */
package com.meituan.android.mrn.event;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.router.MRNURL;
import com.meituan.android.mrn.utils.event.EventObject;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;

/**
 * 基础事件类型，其他事件（除某些特殊事件外）应继承此事件类型
 */
public class MRNEventObject extends EventObject {

    /**
     * Weak references mean a stored event object never keeps the scene or React context alive by
     * itself.
     */
    protected WeakReference<IMRNScene> mContainerRef;
    protected WeakReference<ReactContext> mReactContextRef;
    protected MRNBundle mBundle;
    protected String mBundleName;
    protected MRNURL mUrl;

    static {
        b.a("123e2579725e75b9b1f439788290ac6d");
    }

    public IMRNScene getContainer() {
        return mContainerRef == null ? null : mContainerRef.get();
    }
    public ReactContext getReactContext() {
        return mReactContextRef == null ? null : mReactContextRef.get();
    }
    public MRNBundle getBundle() { return mBundle; }
    public String getBundleName() { return mBundleName; }
    public MRNURL getUrl() { return mUrl; }

    public MRNEventObject setContainer(IMRNScene container) {
        // A null container still creates a reference object, and getContainer then yields null.
        mContainerRef = new WeakReference<>(container);
        return this;
    }
    public MRNEventObject setReactContext(ReactContext reactContext) {
        mReactContextRef = new WeakReference<>(reactContext);
        return this;
    }
    public MRNEventObject setBundle(MRNBundle bundle) {
        mBundle = bundle;
        return this;
    }
    public MRNEventObject setBundleName(String bundleName) {
        mBundleName = bundleName;
        return this;
    }
    public MRNEventObject setUrl(MRNURL url) {
        mUrl = url;
        return this;
    }

    /**
     * Returns the application-wide context from AppContextGetter, not a context tied to this
     * event's container or React context.
     */
    public Context getContext() {
        return AppContextGetter.getContext();
    }
}
