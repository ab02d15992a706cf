/*
 * Video message adding a screenshot URL, a screenshot path and a short width and height to the
 * media fields; type 3 comes from the constructor.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 视频消息
 */
public class VideoMessage extends MediaMessage {
    private String screenshotUrl = "";
    private String screenshotPath = "";
    /**
     * Shorts, so a dimension above 32767 cannot be held; IMUIClient copies them into the sent
     * body.
     */
    private short width;
    private short height;

    public VideoMessage() {
        setMsgType(3);
    }

    public String getScreenshotUrl() {
        return screenshotUrl;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        this.screenshotUrl = screenshotUrl;
    }

    public String getScreenshotPath() {
        return screenshotPath;
    }

    public void setScreenshotPath(String screenshotPath) {
        this.screenshotPath = screenshotPath;
    }

    public short getWidth() {
        return width;
    }

    public void setWidth(short width) {
        this.width = width;
    }

    public short getHeight() {
        return height;
    }

    public void setHeight(short height) {
        this.height = height;
    }

    @Override
    public void copyTo(IMMessage outputMessage) {
        // The copy runs up the chain: CustomMessage's and MediaMessage's copies run first, the
        // token included, then these four fields only if the target is a VideoMessage.
        super.copyTo(outputMessage);
        if (!(outputMessage instanceof VideoMessage)) {
            return;
        }
        VideoMessage message = (VideoMessage) outputMessage;
        message.screenshotUrl = this.screenshotUrl;
        message.screenshotPath = this.screenshotPath;
        message.width = this.width;
        message.height = this.height;
    }
}
