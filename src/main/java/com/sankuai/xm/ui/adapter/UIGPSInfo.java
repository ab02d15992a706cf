/*
 * Location message body: coordinates as doubles, a place name and an image url.
 */
package com.sankuai.xm.ui.adapter;

public class UIGPSInfo {

    public double latitude;
    public double longitude;
    public String name;
    public String imgUrl;
}
