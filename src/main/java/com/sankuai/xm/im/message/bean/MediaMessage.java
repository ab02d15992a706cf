/*
 * Base for media messages. It adds a token string and exposes the inherited media path through
 * local-path accessors; copyTo adds the token after CustomMessage's fields.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 媒体消息: 文件服务器上的地址 (url)、令牌与本地文件
 */
public class MediaMessage extends CustomMessage {
    private String token = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** 本地媒体文件 */
    public String getLocalPath() {
        return getMediaPath();
    }

    public void setLocalPath(String localPath) {
        setMediaPath(localPath);
    }

    public void setSize(long size) {
        // The long is narrowed to int before the int form of setSize takes it, so a size above
        // Integer.MAX_VALUE does not keep its value.
        setSize((int) size);
    }

    @Override
    public void copyTo(IMMessage outputMessage) {
        super.copyTo(outputMessage);
        if (!(outputMessage instanceof MediaMessage)) {
            return;
        }
        MediaMessage message = (MediaMessage) outputMessage;
        message.token = this.token;
    }
}
