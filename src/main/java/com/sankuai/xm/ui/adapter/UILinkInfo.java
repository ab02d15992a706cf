/*
 * Link message body: target link, title, content text and image string.
 */
package com.sankuai.xm.ui.adapter;

public class UILinkInfo {
    public String link;
    public String title;
    public String content;
    public String image;
}
