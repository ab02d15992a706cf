/*
 * Plain holder for a check-update result, passed to ICheckUpdateCallback.onSuccess; fields are
 * public and unvalidated, and hasUpdate defaults to false.
 */
package com.meituan.doraemon.update.bean;

import com.meituan.android.paladin.b;

import java.util.Date;

/**
 * 检查更新接口返回的信息
 */
public class UpdateInfo {

    static {
        b.a("0139357ac286e09053fc4714f81d40c3");
    }

    public boolean hasUpdate;
    public String version;//新版本的version
    public Date date;//新版本发布日期
    public String minSDKVersion;//支持这个新版本的最低sdk版本
    public String md5;//新版本的资源包的md5值
    public String downloadURL;//新版本的资源包的下载链接

}
