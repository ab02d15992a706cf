/*
 * Holds one item of a mixed image and video list (its type, id, size, preview and media URLs,
 * link, Tl and extra info) and lets it travel through an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, type first and then the eight
 * strings. If they differ, every later field is read into the wrong slot.
 */
package com.dianping.bizcomponent.widgets.videoview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.bizcomponent.widgets.videoview.enums.BizMixedMediaType;
import com.meituan.android.paladin.b;

/**
 * 图文视频混合控件中的Media对象
 */
public class BizMixedMediaBean implements Parcelable {

    /**
     * Image/Video
     */
    private BizMixedMediaType type;

    /**
     * mediaId
     */
    private String Id;

    /**
     * Image/Video size
     */
    private String size;

    /**
     * Image/Video thumbnail usage
     */
    private String previewImg;

    /**
     * for Video url
     */
    private String url;

    /**
     * for Image thumbnail url
     */
    private String thumbnailUrl;

    /**
     * clicked will jump
     */
    private String linkUrl;

    /**
     * for Image video title
     */
    private String Tl;

    /**
     * extra info;
     */
    private String extraInfo;

    static {
        b.a("b62b2086a3e37cbee06f87144e901587");
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPreviewImg() {
        return previewImg;
    }

    public void setPreviewImg(String previewImg) {
        this.previewImg = previewImg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public BizMixedMediaType getType() {
        return type;
    }

    public void setType(BizMixedMediaType type) {
        this.type = type;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getTl() {
        return Tl;
    }

    public void setTl(String tl) {
        this.Tl = tl;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Rebuilds a bean through the setters in exactly the order writeToParcel wrote it. A null
     * Parcel yields null instead of a bean.
     */
    public static final Creator<BizMixedMediaBean> CREATOR = new Creator<BizMixedMediaBean>() {
        @Override
        public BizMixedMediaBean createFromParcel(Parcel source) {
            if (source == null) {
                return null;
            }
            BizMixedMediaBean media = new BizMixedMediaBean();
            // type was written with writeParcelable, so it is read back with the class loader of
            // BizMixedMediaType and cast. A null type that was written out comes back as null.
            media.setType((BizMixedMediaType) source.readParcelable(BizMixedMediaType.class.getClassLoader()));
            media.setId(source.readString());
            media.setSize(source.readString());
            // thumbnailUrl comes before previewImg here and in writeToParcel, unlike the field
            // declaration order. Swapping only one side would cross these two values.
            media.setThumbnailUrl(source.readString());
            media.setPreviewImg(source.readString());
            media.setUrl(source.readString());
            media.setLinkUrl(source.readString());
            media.setTl(source.readString());
            media.setExtraInfo(source.readString());
            return media;
        }

        @Override
        public BizMixedMediaBean[] newArray(int size) {
            return new BizMixedMediaBean[size];
        }
    };

    @Override
    public int describeContents() {
        // No field carries a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is passed through to the nested type. Parcel.writeString accepts null, so unset
        // string fields round-trip as null.
        dest.writeParcelable(type, flags);
        dest.writeString(Id);
        dest.writeString(size);
        dest.writeString(thumbnailUrl);
        dest.writeString(previewImg);
        dest.writeString(url);
        dest.writeString(linkUrl);
        dest.writeString(Tl);
        dest.writeString(extraInfo);
    }
}
