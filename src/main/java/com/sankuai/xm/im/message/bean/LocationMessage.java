/*
 * Location message holding a place name, an image URL and longitude and latitude as doubles, with
 * type 9 set by the constructor. copyTo moves all four to another LocationMessage after the base
 * fields.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 位置消息
 */
public class LocationMessage extends IMMessage {
    private String name = "";
    private String imgUrl = "";
    /**
     * Both coordinates are 0.0 until set, and no range is checked on either setter.
     */
    private double longitude;
    private double latitude;

    public LocationMessage() {
        setMsgType(9);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void copyTo(IMMessage outputMessage) {
        // Base fields copy first; the four location fields copy only when the target is a
        // LocationMessage.
        super.copyTo(outputMessage);
        if (!(outputMessage instanceof LocationMessage)) {
            return;
        }
        LocationMessage message = (LocationMessage) outputMessage;
        message.name = this.name;
        message.imgUrl = this.imgUrl;
        message.longitude = this.longitude;
        message.latitude = this.latitude;
    }
}
