/*
 * Mutable holder for one gallery image: its album id, selection flag, SD card path and name, and
 * attached ShopImageData.
 */
package com.dianping.photo;

import com.meituan.android.paladin.b;

/**
 * 相册的类变量
 *
 */
public class CustomGallery {

    public long tag = 0;
    public int album_id;// 相册Id
    public boolean isSeleted = false;// 是否被选中
    public String sdcardPath;// 图片路径
    public String sdcardName;// 图片名称
    public ShopImageData imageData;
    static {
        b.a("b4da6068c3bd0434ac5f534bb3e8ede7");
    }

}
