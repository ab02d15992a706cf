/*
 * Plain holder for a custom-template message's template name, titles, title link and content.
 */
package com.sankuai.xm.im;

/***
 * 表示历史消息中的自定义类型
 */

public class IMCustomInfo {
    public String templateName;   // 模板名称
    public String contentTitle; //内容主标题
    public String link;         //内容主标题的链接
    public String linkName;     //内容子标题
    public String content; 
}
