package com.dianping.bizcomponent.photoselect.bean;

/**
 * One picture of the device's gallery: its file, size in bytes, pixel size, type and when it was
 * added (seconds since 1970, as the media store keeps it).
 */
public class ImageItem {
    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;
}
