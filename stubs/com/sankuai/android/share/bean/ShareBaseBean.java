package com.sankuai.android.share.bean;

import java.io.Serializable;

/**
 * Stand-in for the maker's share SDK (absent here): the content of one share (title, text,
 * link, image, WeChat mini-program), handed to the share panel as an intent extra.
 */
public class ShareBaseBean implements Serializable {
    private String title;
    private String content;
    private String url;
    private String imgUrl;
    private String wxMiniId;
    private String wxMiniPath;
    private boolean localImage;
    private boolean imageShare;
    private boolean h5Share;
    private String extra;
    private String cid;
    private String appShare;
    private String bgName;
    private String buName;

    public ShareBaseBean(String title, String content) {
        this(title, content, null, null);
    }

    public ShareBaseBean(String title, String content, String url, String imgUrl) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImageUrl() {
        return imgUrl;
    }

    /** The title a channel shows; this stand-in keeps one title for every channel. */
    public String getTitle(com.sankuai.android.share.interfaces.IShareBase.ShareType type) {
        return title;
    }

    /** The share is the picture alone (no link card). */
    public boolean isImageShare() {
        return imageShare;
    }

    public void setImageShare(boolean imageShare) {
        this.imageShare = imageShare;
    }

    public boolean isH5Share() {
        return h5Share;
    }

    /** What a custom (4096) item of the panel carries. */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getCid() {
        return cid;
    }

    public String getAppShare() {
        return appShare;
    }

    public String getBgName() {
        return bgName;
    }

    public String getBuName() {
        return buName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The share text: the description, or the longer content that replaces it. */
    public void setDesc(String desc) {
        this.content = desc;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imgUrl = imageUrl;
    }

    /** The image is a file on this device rather than a web address. */
    public void setLocalImage(boolean localImage) {
        this.localImage = localImage;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.wxMiniId = miniProgramId;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.wxMiniPath = miniProgramPath;
    }

    public String getWxMiniId() {
        return wxMiniId;
    }

    public void setWxMiniId(String wxMiniId) {
        this.wxMiniId = wxMiniId;
    }

    public String getWxMiniPath() {
        return wxMiniPath;
    }

    public void setWxMiniPath(String wxMiniPath) {
        this.wxMiniPath = wxMiniPath;
    }
}
