/*
 * Plain data holder for a link message: title, image, content text and target link.
 */
package com.sankuai.xm.pub;

public class PubLinkInfo {
    public String title;
    public String image;
    public String content;
    public String link;
}
