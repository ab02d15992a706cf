/*
 * Holds the settings for a large image and video preview screen and carries them between Android
 * components as a Parcelable. Callers build it with the no-arg constructor and fill it through the
 * setters. writeToParcel flattens all 22 fields in one fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. Booleans travel as one byte each
 * and come back true for any non-zero byte. The field initializers that set the header, footer,
 * dot and continuous flags to true apply only to objects built with the no-arg constructor; an
 * unparceled copy takes whatever the sender wrote.
 */
package com.dianping.bizcomponent.preview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

public class LargePreviewConfigModel implements Parcelable {

    /**
     * 顶部是否需要显示头部视图
     */
    private boolean needHeaderView = true;

    /**
     * 是否需要显示底部视图
     */
    private boolean needFooterView = true;

    /**
     * 点击相册icon，是否启动照片列表相册
     */
    private boolean enablePhotoAlbum;

    /**
     * 照片列表页url
     */
    private String photoAlbumLink;

    /**
     * 点击视频相册icon，是否启动视频照片列表
     */
    private boolean enableVideoAlbum;

    /**
     * 视频列表页url
     */
    private String videoAlbumLink;

    /**
     * 是否显示分页小点
     */
    private boolean enableShowDot = true;

    /**
     * 是否显示标题
     */
    private boolean enableShowTitle;

    /**
     * 自定义顶部视图
     */
    private String headerModuleKey;

    /**
     * 自定义底部视图
     */
    private String footerModuleKey;

    /**
     * 左下角 自定义模块key
     */
    private String leftModuleKey;

    /**
     * 右下角 自定义模块key
     */
    private String rightModuleKey;

    /**
     * loading态模块标识
     */
    private String resourceLoaderModuleKey;

    /**
     * 首端边界提示语
     */
    private String leadingBoundaryText;

    /**
     * 尾端边界提示语
     */
    private String trailingBoundaryText;

    /**
     * 是否自动播放当前展示的视频（默认否）
     */
    private boolean playCurrentVideoAutomaticallyWhenPresented;

    /**
     * 是否可以连续看，默认是可以连续看的
     */
    private boolean isPreviewContinuous = true;

    /**
     * 点击页面埋点上报信息
     */
    private String extraInfo;

    /**
     * android新加的extraInfo
     */
    private String extraInfoForAndroid;

    /**
     * 首次进入时展示的index
     */
    private int currentIndex;

    /**
     * 布局文件
     */
    private int panelLayoutResId;

    /**
     * 背景色
     */
    private String backgroundColor;

    static {
        // Runs once when the class is initialized, before any instance is built.
        b.a("4686a098c5bf6319e6127335509f0e14");
    }

    public boolean isNeedHeaderView() {
        return needHeaderView;
    }

    public void setNeedHeaderView(boolean needHeaderView) {
        this.needHeaderView = needHeaderView;
    }

    public boolean isNeedFooterView() {
        return needFooterView;
    }

    public void setNeedFooterView(boolean needFooterView) {
        this.needFooterView = needFooterView;
    }

    public boolean isEnablePhotoAlbum() {
        return enablePhotoAlbum;
    }

    public void setEnablePhotoAlbum(boolean enablePhotoAlbum) {
        this.enablePhotoAlbum = enablePhotoAlbum;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getPhotoAlbumLink() {
        return photoAlbumLink;
    }

    public void setPhotoAlbumLink(String photoAlbumLink) {
        this.photoAlbumLink = photoAlbumLink;
    }

    public boolean isEnableVideoAlbum() {
        return enableVideoAlbum;
    }

    public void setEnableVideoAlbum(boolean enableVideoAlbum) {
        this.enableVideoAlbum = enableVideoAlbum;
    }

    public String getVideoAlbumLink() {
        return videoAlbumLink;
    }

    public void setVideoAlbumLink(String videoAlbumLink) {
        this.videoAlbumLink = videoAlbumLink;
    }

    public boolean isEnableShowDot() {
        return enableShowDot;
    }

    public void setEnableShowDot(boolean enableShowDot) {
        this.enableShowDot = enableShowDot;
    }

    public boolean isEnableShowTitle() {
        return enableShowTitle;
    }

    public void setEnableShowTitle(boolean enableShowTitle) {
        this.enableShowTitle = enableShowTitle;
    }

    public String getHeaderModuleKey() {
        return headerModuleKey;
    }

    public void setHeaderModuleKey(String headerModuleKey) {
        this.headerModuleKey = headerModuleKey;
    }

    public String getFooterModuleKey() {
        return footerModuleKey;
    }

    public void setFooterModuleKey(String footerModuleKey) {
        this.footerModuleKey = footerModuleKey;
    }

    public String getLeftModuleKey() {
        return leftModuleKey;
    }

    public void setLeftModuleKey(String leftModuleKey) {
        this.leftModuleKey = leftModuleKey;
    }

    public String getRightModuleKey() {
        return rightModuleKey;
    }

    public void setRightModuleKey(String rightModuleKey) {
        this.rightModuleKey = rightModuleKey;
    }

    public String getResourceLoaderModuleKey() {
        return resourceLoaderModuleKey;
    }

    public void setResourceLoaderModuleKey(String resourceLoaderModuleKey) {
        this.resourceLoaderModuleKey = resourceLoaderModuleKey;
    }

    public String getLeadingBoundaryText() {
        return leadingBoundaryText;
    }

    public void setLeadingBoundaryText(String leadingBoundaryText) {
        this.leadingBoundaryText = leadingBoundaryText;
    }

    public String getTrailingBoundaryText() {
        return trailingBoundaryText;
    }

    public void setTrailingBoundaryText(String trailingBoundaryText) {
        this.trailingBoundaryText = trailingBoundaryText;
    }

    public boolean isPlayCurrentVideoAutomaticallyWhenPresented() {
        return playCurrentVideoAutomaticallyWhenPresented;
    }

    public void setPlayCurrentVideoAutomaticallyWhenPresented(boolean playCurrentVideoAutomaticallyWhenPresented) {
        this.playCurrentVideoAutomaticallyWhenPresented = playCurrentVideoAutomaticallyWhenPresented;
    }

    public boolean isPreviewContinuous() {
        return isPreviewContinuous;
    }

    /**
     * Assigns the is-prefixed field directly; the parameter name differs from the field name, so
     * no this qualifier is needed.
     */
    public void setPreviewContinuous(boolean previewContinuous) {
        isPreviewContinuous = previewContinuous;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfoForAndroid() {
        return extraInfoForAndroid;
    }

    public void setExtraInfoForAndroid(String extraInfoForAndroid) {
        this.extraInfoForAndroid = extraInfoForAndroid;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getPanelLayoutResId() {
        return panelLayoutResId;
    }

    public void setPanelLayoutResId(int panelLayoutResId) {
        this.panelLayoutResId = panelLayoutResId;
    }

    /**
     * Returns 0 because no field is a file descriptor; the parcel holds only bytes, strings and
     * ints.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format. The Parcel constructor reads the same 22 values in the
     * same sequence, so a field added, removed or moved here must change there at the same spot,
     * or every later value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // true becomes byte 1 and false becomes byte 0. For example, the defaults
        // needHeaderView=true, needFooterView=true and enablePhotoAlbum=false write 1, 1, 0.
        dest.writeByte(this.needHeaderView ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needFooterView ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enablePhotoAlbum ? (byte) 1 : (byte) 0);
        // A null link is allowed: Parcel.writeString records the null, and readString returns null
        // on the other side.
        dest.writeString(this.photoAlbumLink);
        dest.writeByte(this.enableVideoAlbum ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoAlbumLink);
        dest.writeByte(this.enableShowDot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableShowTitle ? (byte) 1 : (byte) 0);
        dest.writeString(this.headerModuleKey);
        dest.writeString(this.footerModuleKey);
        dest.writeString(this.leftModuleKey);
        dest.writeString(this.rightModuleKey);
        dest.writeString(this.resourceLoaderModuleKey);
        dest.writeString(this.leadingBoundaryText);
        dest.writeString(this.trailingBoundaryText);
        dest.writeByte(this.playCurrentVideoAutomaticallyWhenPresented ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPreviewContinuous ? (byte) 1 : (byte) 0);
        dest.writeString(this.extraInfo);
        dest.writeString(this.extraInfoForAndroid);
        // currentIndex and panelLayoutResId go as full ints, so negative or large values survive
        // unchanged.
        dest.writeInt(this.currentIndex);
        dest.writeInt(this.panelLayoutResId);
        // backgroundColor is written last, even though its accessors sit near the top of the
        // class; the reader also takes it last.
        dest.writeString(this.backgroundColor);
    }

    /**
     * Keeps the field initializers, so a fresh model shows the header, footer and dots and allows
     * continuous preview until setters change them.
     */
    public LargePreviewConfigModel() {
    }

    /**
     * Called from CREATOR. The initializers run first, but every field is then overwritten from
     * the parcel, so a default survives only if the sender kept it.
     */
    protected LargePreviewConfigModel(Parcel in) {
        // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        this.needHeaderView = in.readByte() != 0;
        this.needFooterView = in.readByte() != 0;
        this.enablePhotoAlbum = in.readByte() != 0;
        this.photoAlbumLink = in.readString();
        this.enableVideoAlbum = in.readByte() != 0;
        this.videoAlbumLink = in.readString();
        this.enableShowDot = in.readByte() != 0;
        this.enableShowTitle = in.readByte() != 0;
        this.headerModuleKey = in.readString();
        this.footerModuleKey = in.readString();
        this.leftModuleKey = in.readString();
        this.rightModuleKey = in.readString();
        this.resourceLoaderModuleKey = in.readString();
        this.leadingBoundaryText = in.readString();
        this.trailingBoundaryText = in.readString();
        this.playCurrentVideoAutomaticallyWhenPresented = in.readByte() != 0;
        this.isPreviewContinuous = in.readByte() != 0;
        this.extraInfo = in.readString();
        this.extraInfoForAndroid = in.readString();
        this.currentIndex = in.readInt();
        this.panelLayoutResId = in.readInt();
        this.backgroundColor = in.readString();
    }

    /**
     * Required by the Parcelable contract: Android calls createFromParcel to rebuild a model and
     * newArray to allocate arrays of it.
     */
    public static final Creator<LargePreviewConfigModel> CREATOR = new Creator<LargePreviewConfigModel>() {
        @Override
        public LargePreviewConfigModel createFromParcel(Parcel source) {
            return new LargePreviewConfigModel(source);
        }

        @Override
        public LargePreviewConfigModel[] newArray(int size) {
            // Returns an array of nulls of the requested size; the caller fills in the entries.
            return new LargePreviewConfigModel[size];
        }
    };
}
