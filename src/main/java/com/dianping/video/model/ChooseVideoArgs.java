/*
 * Serializable holder of the limits and flags a video picker is given: length bounds, maximum
 * size, edit and compress switches, a column count and a type string. Setters store values as
 * given with no checks, so a minimum above the maximum or a negative size is kept unchanged.
 */
package com.dianping.video.model;

import com.meituan.android.paladin.PaladinResources;

import java.io.Serializable;

/**
 * 选择视频的参数
 */
public final class ChooseVideoArgs implements Serializable {

    /**
     * 允许选择的最大视频长度
     */
    private int maxTimeLen;

    /**
     * 允许选择的最小视频长度
     */
    private int minTimeLen;

    /**
     * 允许选择的最大视频大小
     */
    private int maxSize;
    /**
     * 是否允许编辑
     */
    private boolean edit;

    /**
     * 是否需要压缩
     */
    private boolean compress;

    /**
     * Plain int with no range check; it is zero until set.
     */
    private int columns;

    /**
     * Null until setType is called; any string is accepted.
     */
    private String type;

    static {
        PaladinResources.record("c84b4686f03195e728bb4cba774bd178");
    }

    public int getMaxTimeLen() {
        return maxTimeLen;
    }

    public void setMaxTimeLen(int maxTimeLen) {
        this.maxTimeLen = maxTimeLen;
    }

    public int getMinTimeLen() {
        return minTimeLen;
    }

    public void setMinTimeLen(int minTimeLen) {
        this.minTimeLen = minTimeLen;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean isCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
