package com.meituan.android.paybase.idcard.bean;

import java.io.Serializable;

/** Where the pay server keeps an uploaded photo. */
public class UploadImgResult implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }
}
