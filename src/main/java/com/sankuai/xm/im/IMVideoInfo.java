/*
 * Plain holder for a video message: the remote video and screenshot urls, the clip's duration,
 * size and frame dimensions, the local paths of both files, and a timestamp and token.
 */
package com.sankuai.xm.im;

public class IMVideoInfo {
    // video content
    public String videoUrl;
    public String screenshotUrl;
    public int duration;
    public int size;
    public short width;
    public short height;
    // local paths
    public String videoPath;
    public String screenshotPath;
    // private info
    public long timestamp;
    public String token;

    @Override
    public String toString() {
        // Prints every field; the url and path strings are quoted, while the token is not.
        return "IMVideoInfo{" +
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
