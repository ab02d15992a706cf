/*
 * Serializable holder for one chat image: its token, type, original size, remote URLs, local paths
 * and thumbnail size, plus the uploadOrigin flag.
 */
package com.sankuai.xm.ui.adapter;

import java.io.Serializable;

public class UIImageInfo implements Serializable {
    public String token;
    public String originUrl;
    public String thumbnailUrl;
    public String type;
    public int originSize;
    public int thumbnailWidth;
    public int thumbnailHeight;
    public String normalUrl;
    public String localPath;
    public String thumbnailPath;
    public boolean uploadOrigin = false;//是否选择原图片
}
