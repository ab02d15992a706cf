/*
 * Holds one article's four strings. Every field starts as null and each setter stores its argument
 * unchanged, so a reader must handle a missing title, picture, link or summary.
 */
package com.sankuai.xm.chatkit.msg.entity;

/**
 * One article of a multi-link message: its title, picture, link and summary.
 */
public class LinkArticle {
    private String title;
    private String image;
    private String link;
    private String content;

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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
