package com.meituan.fd.xiaodai.ocr.model;

import java.util.ArrayList;

/**
 * One folder the photo picker lists: its name, type (1: the loan album), thumbnail, count and the
 * paths of its photos.
 */
public class PhotoFolder {
    private String name;
    private int type;
    private String thumbnail;
    private int count;
    private final ArrayList<String> photoList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<String> getPhotoList() {
        return photoList;
    }
}
