/*
 * Link message holding a title, an image, a content text and a target link, all starting empty
 * rather than null. The constructor fixes the type at 6, and copyTo carries the four strings to
 * another LinkMessage after the base fields.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 链接消息
 */
public class LinkMessage extends IMMessage {
    private String title = "";
    private String image = "";
    private String content = "";
    private String link = "";

    public LinkMessage() {
        // IMUIClient.sendMessage hands this type to createIMMessage, which builds the core message
        // that gets a link body.
        setMsgType(6);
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

    /** The link's picture, as the link view names it. */
    public String getImageUrl() {
        return image;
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

    @Override
    public void copyTo(IMMessage outputMessage) {
        super.copyTo(outputMessage);
        // A target of another type keeps only what super.copyTo gave it.
        if (!(outputMessage instanceof LinkMessage)) {
            return;
        }
        LinkMessage message = (LinkMessage) outputMessage;
        message.title = this.title;
        message.image = this.image;
        message.content = this.content;
        message.link = this.link;
    }
}
