/*
 * Defines the public security API and the hooks a subclass must supply to back it. The constructor
 * stores the application context and the config strings in public fields that subclasses read.
 * Crypto and environment checks are concrete here, but each one funnels into a single abstract
 * hook: onCrypt for enc and dec, and onDetect for every detection method. Signing, fingerprinting,
 * storage and accessibility calls are abstract. Initialization is split into beforeInit, doInit
 * and afterInit, and the subclass's onInit decides their order.
 */
package com.meituan.android.common.mtguard.wtscore.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.meituan.android.common.dfingerprint.DFPDataCallBack;
import com.meituan.android.common.dfingerprint.DFPIdCallBack;
import com.meituan.android.common.dfingerprint.DFPInfoProvider;
import com.meituan.android.common.mtguard.wtscore.plugin.collection.siua.SIUACallBack;
import com.meituan.android.common.mtguard.wtscore.plugin.detection.Env;
import com.meituan.android.common.mtguard.wtscore.plugin.encryption.WTCrypt;

import java.util.Map;

public abstract class MTGAdapter {
    /**
     * Set by the constructor to the application context rather than the caller's, so an Activity
     * passed in is not retained.
     */
    public Context mContext    = null;
    public String  mVN         = null;
    public String  mAppKey     = null;
    public String  mSecName = null;
    public String mPicName = null;

    /**
     * The int result is read three ways below: non-zero means a positive hit for most checks, zero
     * means a pass for SIG, and for UI_COUNT the value itself is returned.
     */
    protected abstract int onDetect(Env env);

    /**
     * The mode argument is an ordinal of WTCrypt.MODE, not the enum itself, so implementations
     * must compare it against ENC and DEC ordinals.
     */
    protected abstract byte[] onCrypt(byte[] b, String algorithm, int mode);

    /**
     * Nothing in this class calls these three hooks or enforces their order; onInit in the
     * subclass sequences them.
     */
    protected abstract void beforeInit();
    protected abstract void doInit();
    protected abstract void afterInit();

    public MTGAdapter(Context ctx, String vn, String appKey, String picName, String secName) {
        // ctx must be non-null, because getApplicationContext is called on it directly.
        this.mContext = ctx.getApplicationContext();
        this.mVN = vn;
        this.mAppKey = appKey;
        this.mSecName = secName;
        this.mPicName = picName;
    }

    public abstract Map<String, String> sig4babel(String method, String baseUri, String params,
                                                  String contenttype, String ts, byte[] payload);

    public abstract Map<String, String> sig4webview(String method, String url, String params,
                                                    String contentEncoding, String ct, byte[] payload);

    public abstract void uploadDeviceInfo(DFPInfoProvider provider, DFPIdCallBack callBack, boolean forceUpdate);

    public abstract String dfpdata(DFPInfoProvider provider);

    public abstract void dfpdata(DFPInfoProvider provider, DFPDataCallBack callback);

    public abstract void dfpid(DFPInfoProvider provider, DFPIdCallBack callBack);

    public abstract byte[] siua();

    public abstract void siua(SIUACallBack siuaCallBack);

    public abstract boolean encStore(final String dst, final byte[] filedata, final String appId);

    public abstract byte[] encLoad(final String dst, final String appId);

    public abstract void onInit();

    /**
     * The pad argument is forwarded as the algorithm name to onCrypt.
     */
    public byte[] enc(byte[] b, final String pad) {
        return onCrypt(b, pad, WTCrypt.MODE.ENC.ordinal());
    }

    public byte[] dec(byte[] b, final String pad) {
        return onCrypt(b, pad, WTCrypt.MODE.DEC.ordinal());
    }

    public boolean emu() {
        return onDetect(Env.EMU) != 0 ? true : false;
    }

    public boolean root() {
        return onDetect(Env.ROOT) != 0 ? true : false;
    }

    public boolean mal() {
        return onDetect(Env.MAL) != 0 ? true : false;
    }

    public boolean rom() {
        return onDetect(Env.ROM) != 0 ? true : false;
    }

    public boolean remote() {
        return onDetect(Env.REMOTE) != 0 ? true : false;
    }

    /**
     * Unlike the other checks this one is inverted: it returns true only when onDetect yields zero
     * for SIG.
     */
    public boolean pkgSig() {
        return onDetect(Env.SIG) == 0 ? true : false;
    }

    public boolean sandbox() {
        return onDetect(Env.SANDBOX) != 0 ? true : false;
    }

    public boolean hook() {
        return onDetect(Env.XPOSED) != 0 ? true : false;
    }

    public boolean debug() {
        return onDetect(Env.DEBUG) != 0 ? true : false;
    }

    public boolean proxy() {
        return onDetect(Env.PROXY) != 0 ? true : false;
    }

    public boolean camera() {
        return onDetect(Env.CAMERA) != 0 ? true : false;
    }

    /**
     * Returns the raw detector value instead of a boolean, so callers get a count and not just a
     * hit.
     */
    public int uiAutomatorCount() {
        return onDetect(Env.UI_COUNT);
    }

    public abstract void uiAutomatorCheck(View view);

    public abstract void uiAutomatorCheck(Activity context);

    public abstract boolean accStatus();

    public abstract String accInfo();
}
