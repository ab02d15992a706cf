/*
 * Plain data holder for a short video message, keeping the remote and local locations of the video
 * and of its screenshot, along with duration, size, dimensions and a timestamp.
 */
package com.sankuai.xm.chatkit.msg.entity;

public class ChatKitVideoInfo{
    public String videoUrl;
    public String screenshotUrl;
    public int duration;
    public int size;
    public short width;
    public short height;
    public String videoPath;
    public String screenshotPath;
    public long timestamp;//短视频时间戳

    /**
     * Lists all nine fields and quotes the four url and path strings; null values print as null.
     */
    @Override
    public String toString() {
        return "ChatKitVideoInfo{" +
                "videoUrl='" + videoUrl + '\'' +
                ", screenshotUrl='" + screenshotUrl + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                ", width=" + width +
                ", height=" + height +
                ", videoPath='" + videoPath + '\'' +
                ", screenshotPath='" + screenshotPath + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
