/*
 * File message body: local path, name, format, remote url, token and int size.
 */
package com.sankuai.xm.ui.adapter;

public class UIFileInfo {
    public String path;
    public String name;
    public String format;
    public String url;
    public String token;
    public int size;
}
