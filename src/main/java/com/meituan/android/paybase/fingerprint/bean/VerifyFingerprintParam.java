package com.meituan.android.paybase.fingerprint.bean;

import com.meituan.android.paybase.utils.JsonBean;

import java.io.Serializable;

/**
 * What the fingerprint check is asked with: the business scene and step it serves, the page's
 * title, the line under the icon and the tip below it.
 */
@JsonBean
public class VerifyFingerprintParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String scene;
    private int process;
    private String title;
    private String subTip;
    private String tip;

    public VerifyFingerprintParam(String scene, int process, String title, String subTip, String tip) {
        this.scene = scene;
        this.process = process;
        this.title = title;
        this.subTip = subTip;
        this.tip = tip;
    }

    public String getScene() {
        return scene;
    }

    public int getProcess() {
        return process;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTip() {
        return subTip;
    }

    public String getTip() {
        return tip;
    }
}
