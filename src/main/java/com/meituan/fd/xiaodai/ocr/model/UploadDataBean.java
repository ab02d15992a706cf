package com.meituan.fd.xiaodai.ocr.model;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The loan server's answer to a picture upload: the addresses of the files it keeps.
 */
@Keep
public class UploadDataBean {
    private List<String> urlList;

    public List<String> getUrlList() {
        return urlList;
    }
}
