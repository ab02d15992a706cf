/*
 * Mutable holder for one preload request: a PCSCallback, a status, the result text and a unique
 * id. Each single-argument constructor fills one field and delegates to the four-argument
 * constructor with defaults for the rest: null callback, Default status, empty result and id -1.
 */
package com.dianping.gcoptimize;

import com.dianping.picassocontroller.bridge.PCSCallback;
import com.meituan.android.paladin.b;

/**
 * 预开mapi的bean
 */
public class PreLoadMapiBean {

    private PCSCallback pcsCallback = null;
    private PreLoadMapiStatus preLoadMapiStatus = PreLoadMapiStatus.Default;
    private String mapiResult = "";
    /**
     * -1 is the value used whenever no id is supplied to a constructor.
     */
    private int uniqueId = -1;

    static {
        b.a("a2247de30a224d55accaec788fdaea78");
    }

    public PreLoadMapiBean(PCSCallback pcsCallback, PreLoadMapiStatus preLoadMapiStatus, String mapiResult, int uniqueId) {
        this.pcsCallback = pcsCallback;
        this.preLoadMapiStatus = preLoadMapiStatus;
        this.mapiResult = mapiResult;
        this.uniqueId = uniqueId;
    }

    /**
     * The defaults passed here repeat the field initializers, so both must change together to keep
     * every constructor consistent.
     */
    public PreLoadMapiBean(PCSCallback pcsCallback) {
        this(pcsCallback, PreLoadMapiStatus.Default, "", -1);
    }

    public PreLoadMapiBean(PreLoadMapiStatus preLoadMapiStatus) {
        this(null, preLoadMapiStatus, "", -1);
    }

    public PreLoadMapiBean(String mapiResult) {
        this(null, PreLoadMapiStatus.Default, mapiResult, -1);
    }

    public PreLoadMapiBean(int uniqueId) {
        this(null, PreLoadMapiStatus.Default, "", uniqueId);
    }

    public PCSCallback getPcsCallback() {
        return pcsCallback;
    }

    /**
     * Setters accept null or any status; no check ties the status to whether a callback or result
     * is present.
     */
    public void setPcsCallback(PCSCallback pcsCallback) {
        this.pcsCallback = pcsCallback;
    }

    public PreLoadMapiStatus getPreLoadMapiStatus() {
        return preLoadMapiStatus;
    }

    public void setPreLoadMapiStatus(PreLoadMapiStatus preLoadMapiStatus) {
        this.preLoadMapiStatus = preLoadMapiStatus;
    }

    public String getMapiResult() {
        return mapiResult;
    }

    public void setMapiResult(String mapiResult) {
        this.mapiResult = mapiResult;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }
}
