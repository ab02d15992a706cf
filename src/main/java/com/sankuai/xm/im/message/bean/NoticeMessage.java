/*
 * Plain holder for a notice's title, image, content and link strings, all null until set, with
 * type 14 set in the constructor; each accessor only reads or writes its own field.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 公告消息: 标题、图片、内容与链接 (message type 14).
 */
public class NoticeMessage extends IMMessage {
    private String title;
    private String image;
    private String content;
    private String link;

    public NoticeMessage() {
        setMsgType(14);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
