/*
 * Carries the control options for a large-image preview between Android components as a
 * Parcelable. These cover the start position, which indicators and album icons appear, continuity,
 * auto-play, loading display, links, tracking strings, layout id, group key and text colors. The
 * fields have package access, so classes in this package can read them without the getters.
 * writeToParcel emits the 20 fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that order. The initializers give defaults (loading shown, an
 * extraInfo placeholder, #FFFFFF text colors) only to objects made with the no-arg constructor.
 */
package com.dianping.bizcomponent.preview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

/**
 * 大图预览控制参数
 */
public class LargePreviewControlModel implements Parcelable {

    //进入第几张
    int currentposition;
    //是否显示下标
    boolean enableindex;
    //是否显示下面小点
    boolean enableShowDot;
    //是否显示标题
    boolean enableShowTitle;
    //是否显示相册图标
    boolean enablePhotoAlbum;
    //是否显示视频图标
    boolean enableVideoAlbum;
    //是否支持连续看
    boolean enableContinuous;
    //是否自动播放
    boolean enableAutoPlay;
    //展示loading,默认是显示的
    boolean showDefaultLoading = true;
    //视频列表url
    String videoAlbumLink;
    //无论图片、视频。混合列表
    String mixedList;
    //照片列表url
    String photoAlbumLink;
    //首端、尾端边界提示语
    String leadingBoundaryText;
    /**
     * Trailing counterpart of leadingBoundaryText; both are covered by the comment above.
     */
    String trailingBoundaryText;
    //预览扩展埋点
    String previewExtraInfo;
    //点击扩展埋点
    String extraInfo = "extraInfo";
    //布局文件
    int panelLayoutResI;
    //预览组件的key
    String groupMainKey;
    //头部字体色
    String headerTvColor = "#FFFFFF";
    //底部字体色
    String footerTvColor = "#FFFFFF";

    static {
        // Runs once when the class is initialized.
        b.a("fe4b41b0902ea8fc77b7a35d54e04cae");
    }

    public int getCurrentposition() {
        return currentposition;
    }

    public void setCurrentposition(int currentposition) {
        this.currentposition = currentposition;
    }

    public boolean isEnableindex() {
        return enableindex;
    }

    public void setEnableindex(boolean enableindex) {
        this.enableindex = enableindex;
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

    public boolean isEnablePhotoAlbum() {
        return enablePhotoAlbum;
    }

    public void setEnablePhotoAlbum(boolean enablePhotoAlbum) {
        this.enablePhotoAlbum = enablePhotoAlbum;
    }

    public boolean isEnableVideoAlbum() {
        return enableVideoAlbum;
    }

    public void setEnableVideoAlbum(boolean enableVideoAlbum) {
        this.enableVideoAlbum = enableVideoAlbum;
    }

    public boolean isEnableContinuous() {
        return enableContinuous;
    }

    public void setEnableContinuous(boolean enableContinuous) {
        this.enableContinuous = enableContinuous;
    }

    public boolean isEnableAutoPlay() {
        return enableAutoPlay;
    }

    public void setEnableAutoPlay(boolean enableAutoPlay) {
        this.enableAutoPlay = enableAutoPlay;
    }

    public boolean isShowDefaultLoading() {
        return showDefaultLoading;
    }

    public void setShowDefaultLoading(boolean showDefaultLoading) {
        this.showDefaultLoading = showDefaultLoading;
    }

    public String getVideoAlbumLink() {
        return videoAlbumLink;
    }

    public void setVideoAlbumLink(String videoAlbumLink) {
        this.videoAlbumLink = videoAlbumLink;
    }

    public String getMixedList() {
        return mixedList;
    }

    public void setMixedList(String mixedList) {
        this.mixedList = mixedList;
    }

    public String getPhotoAlbumLink() {
        return photoAlbumLink;
    }

    public void setPhotoAlbumLink(String photoAlbumLink) {
        this.photoAlbumLink = photoAlbumLink;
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

    public String getPreviewExtraInfo() {
        return previewExtraInfo;
    }

    public void setPreviewExtraInfo(String previewExtraInfo) {
        this.previewExtraInfo = previewExtraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getPanelLayoutResI() {
        return panelLayoutResI;
    }

    public void setPanelLayoutResI(int panelLayoutResI) {
        this.panelLayoutResI = panelLayoutResI;
    }

    public String getGroupMainKey() {
        return groupMainKey;
    }

    public void setGroupMainKey(String groupMainKey) {
        this.groupMainKey = groupMainKey;
    }

    public String getHeaderTvColor() {
        return headerTvColor;
    }

    public void setHeaderTvColor(String headerTvColor) {
        this.headerTvColor = headerTvColor;
    }

    public String getFooterTvColor() {
        return footerTvColor;
    }

    public void setFooterTvColor(String footerTvColor) {
        this.footerTvColor = footerTvColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format shared with the Parcel constructor: currentposition first,
     * then eight flag bytes, then strings, with panelLayoutResI as the one int between extraInfo
     * and groupMainKey. Reordering only one side shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // currentposition goes as a full int, and no range is enforced here.
        dest.writeInt(this.currentposition);
        dest.writeByte(this.enableindex ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableShowDot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableShowTitle ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enablePhotoAlbum ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableVideoAlbum ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableContinuous ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableAutoPlay ? (byte) 1 : (byte) 0);
        // showDefaultLoading defaults to true, so an untouched model writes byte 1 here, while the
        // seven flags before it write 0.
        dest.writeByte(this.showDefaultLoading ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoAlbumLink);
        dest.writeString(this.mixedList);
        dest.writeString(this.photoAlbumLink);
        dest.writeString(this.leadingBoundaryText);
        dest.writeString(this.trailingBoundaryText);
        dest.writeString(this.previewExtraInfo);
        dest.writeString(this.extraInfo);
        dest.writeInt(this.panelLayoutResI);
        dest.writeString(this.groupMainKey);
        // If a sender set a color to null, null is written and the receiver gets null rather than
        // the #FFFFFF default.
        dest.writeString(this.headerTvColor);
        dest.writeString(this.footerTvColor);
    }

    /**
     * Keeps the initializers, so loading is shown and both text colors are #FFFFFF until setters
     * change them.
     */
    public LargePreviewControlModel() {
    }

    /**
     * The field initializers run before this body, and then each field is overwritten from the
     * parcel, so the receiver sees exactly what was written.
     */
    protected LargePreviewControlModel(Parcel in) {
        this.currentposition = in.readInt();
        // Any non-zero byte means true, matching the 1 or 0 that writeToParcel writes.
        this.enableindex = in.readByte() != 0;
        this.enableShowDot = in.readByte() != 0;
        this.enableShowTitle = in.readByte() != 0;
        this.enablePhotoAlbum = in.readByte() != 0;
        this.enableVideoAlbum = in.readByte() != 0;
        this.enableContinuous = in.readByte() != 0;
        this.enableAutoPlay = in.readByte() != 0;
        this.showDefaultLoading = in.readByte() != 0;
        this.videoAlbumLink = in.readString();
        this.mixedList = in.readString();
        this.photoAlbumLink = in.readString();
        this.leadingBoundaryText = in.readString();
        this.trailingBoundaryText = in.readString();
        this.previewExtraInfo = in.readString();
        this.extraInfo = in.readString();
        this.panelLayoutResI = in.readInt();
        this.groupMainKey = in.readString();
        this.headerTvColor = in.readString();
        this.footerTvColor = in.readString();
    }

    /**
     * Required by the Parcelable contract: createFromParcel delegates to the Parcel constructor,
     * and newArray returns an array of nulls of the given size.
     */
    public static final Creator<LargePreviewControlModel> CREATOR = new Creator<LargePreviewControlModel>() {
        @Override
        public LargePreviewControlModel createFromParcel(Parcel source) {
            return new LargePreviewControlModel(source);
        }

        @Override
        public LargePreviewControlModel[] newArray(int size) {
            return new LargePreviewControlModel[size];
        }
    };
}
