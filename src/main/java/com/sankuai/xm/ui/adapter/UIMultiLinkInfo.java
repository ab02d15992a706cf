/*
 * Multi-link message body: a short count and a content string.
 */
package com.sankuai.xm.ui.adapter;

public class UIMultiLinkInfo {

    public short num;
    public String content;
}
