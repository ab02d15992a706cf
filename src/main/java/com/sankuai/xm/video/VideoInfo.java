/*
 * Holds one recording's facts in final fields that the constructor sets once; the getters hand
 * them back unchanged, so an instance never changes after it is built.
 */
package com.sankuai.xm.video;

/**
 * A recorded video: its file, a thumbnail image, size in pixels, frame rate, format, length in
 * milliseconds and file size in bytes.
 */
public class VideoInfo {
    private final String videoPath;
    private final String thumbnailPath;
    private final int width;
    private final int height;
    private final short fps;
    private final short format;
    private final long duration;
    private final long size;

    /**
     * Arguments come in field order and none are checked, so null paths and zero or negative
     * numbers are kept exactly as given.
     */
    public VideoInfo(String videoPath, String thumbnailPath, int width, int height, short fps, short format,
                     long duration, long size) {
        this.videoPath = videoPath;
        this.thumbnailPath = thumbnailPath;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.format = format;
        this.duration = duration;
        this.size = size;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public short getFps() {
        return fps;
    }

    public short getFormat() {
        return format;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }
}
