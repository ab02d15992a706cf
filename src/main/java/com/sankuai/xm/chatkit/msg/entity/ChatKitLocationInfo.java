/*
 * Plain data holder for a location message: image url, place name and coordinates as doubles.
 */
package com.sankuai.xm.chatkit.msg.entity;

public class ChatKitLocationInfo {
    public String imgUrl;
    public String name;
    public double latitude;
    public double longitude;
}
