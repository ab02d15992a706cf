/*
 * A plain holder for one setting guide from the server; needConfig stays false until
 * SettingGuideManager.filterSettings sets it.
 */
package com.dianping.my.keepalive;

/**
 * @ClassName SettingItem
 * @Description 数据实现类
 */

public class SettingItem {
    public String name;
    public String settingCode;
    public String nativeUrl;
    public String h5Url;
    public boolean needConfig = false;

    static {
        com.meituan.android.paladin.b.a("bb0ddd9a24892d9de5a7b06278ab9490");
    }
}
