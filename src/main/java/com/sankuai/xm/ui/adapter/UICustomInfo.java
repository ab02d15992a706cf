/*
 * Custom message body: template name, title, content and a link with its display name.
 */
package com.sankuai.xm.ui.adapter;

public class UICustomInfo {

    public String templateName;

    public String contentTitle;

    public String content;

    public String link;

    public String linkName;
}
