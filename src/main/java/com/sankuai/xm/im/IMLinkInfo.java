/*
 * Plain holder for a link card: title, image, content, target.
 */
package com.sankuai.xm.im;

public class IMLinkInfo {
    public String title;
    public String image;
    public String content;
    public String link;
}
