/*
 * Serializable container, marked @JsonBean, for four parts: a list of skeleton configs, a list of
 * EHConfig entries named br, an untyped skeletons value, and the global settings. Any field stays
 * null until its setter is called.
 */
package com.sankuai.ehcore.horn.bean;

import com.meituan.android.paybase.utils.JsonBean;
import com.sankuai.ehcore.skeleton.bean.SkeletonConfig;

import java.io.Serializable;
import java.util.ArrayList;

@JsonBean
public class HornConfig implements Serializable {

    private static final long serialVersionUID = -3098738637616708612L;

    private ArrayList<SkeletonConfig> skeleList;
    private ArrayList<EHConfig> br;
    /**
     * Declared as Object, so callers must check its runtime type before they use it.
     */
    private Object skeletons;
    /**
     * The field is named global while its accessors are getGlobalConfig and setGlobalConfig, so a
     * property name taken from the field differs from one taken from the accessors.
     */
    private GlobalConfig global;

    public ArrayList<SkeletonConfig> getSkeleList() {
        return skeleList;
    }

    public void setSkeleList(ArrayList<SkeletonConfig> skeleList) {
        this.skeleList = skeleList;
    }

    public ArrayList<EHConfig> getBr() {
        return br;
    }

    public void setBr(ArrayList<EHConfig> br) {
        this.br = br;
    }

    public Object getSkeletons() {
        return skeletons;
    }

    public void setSkeletons(Object skeletons) {
        this.skeletons = skeletons;
    }

    public GlobalConfig getGlobalConfig() {
        return global;
    }

    public void setGlobalConfig(GlobalConfig globalConfig) {
        this.global = globalConfig;
    }
}
