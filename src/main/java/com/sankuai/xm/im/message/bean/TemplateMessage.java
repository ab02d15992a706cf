/*
 * Template message with a template name, title, content, link name and link URL, all null until
 * set. The constructor sets message type 13, and each accessor reads or writes one field.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 模板消息: 模板名、标题、内容与链接 (message type 13).
 */
public class TemplateMessage extends IMMessage {
    private String templateName;
    private String title;
    private String content;
    /**
     * linkName and linkUrl are two separate strings, and nothing here ties one to the other.
     */
    private String linkName;
    private String linkUrl;

    public TemplateMessage() {
        setMsgType(13);
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
