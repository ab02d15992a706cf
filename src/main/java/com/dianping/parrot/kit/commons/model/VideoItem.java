/*
 * A FileItem for video files that always reports Type.Video and carries a duration that can be
 * replaced later.
 */
package com.dianping.parrot.kit.commons.model;

import com.meituan.android.paladin.b;

/**
 * 视频文件信息实体
 */
public class VideoItem extends FileItem {

    static {
        b.a("fd0d60879e4898f4a653267eb5398e14");
    }

    /**
     * Stored exactly as passed in, with no unit conversion, and changed only through setDuration.
     */
    private long mDuration;

    public VideoItem(String path, String name, String sizeStr, String sizeMsg, long duration) {
        super(path, name, sizeStr, sizeMsg, 0, 0);
        this.mDuration = duration;
    }

    @Override
    public Type getType() {
        return Type.Video;
    }

    // 视频文件时长
    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }
}
