/*
 * Video message body that holds both remote fields (videoUrl, screenshotUrl, token) and local ones
 * (videoPath, screenshotPath, timestamp), plus duration, size, width and height.
 * createVideoUIMessage fills only the local and metadata fields. toString lists every field, and
 * unset strings print as null. Width and height are shorts, so they cannot hold values above
 * 32767.
 */
package com.sankuai.xm.ui.adapter;

public class UIVideoInfo {
    public String videoUrl;
    public String screenshotUrl;
    public int    duration;
    public int    size;
    public short  width;
    public short  height;

    public String videoPath;
    public String screenshotPath;
    public long timestamp;
    public String token;
    public UIVideoInfo() {

    }

    @Override
    public String toString() {
        return "UIVideoInfo{" +
                "videoUrl='" + videoUrl + '\'' +
                ", screenshotUrl='" + screenshotUrl + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                ", width=" + width +
                ", height=" + height +
                ", videoPath='" + videoPath + '\'' +
                ", screenshotPath='" + screenshotPath + '\'' +
                ", timestamp=" + timestamp +
                ", token=" + token +
                '}';
    }
}
