/*
 * Carries the photo picker's screen settings between components as a Parcelable: the already
 * selected photos, a maximum count, color and text strings for the navigation bar, selection
 * items, title and right button, an icon string and a scheme. Each field is a plain getter and
 * setter pair with no validation, so values arrive exactly as the sender set them. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, because a Parcel stores
 * values by position, not by name.
 */
package com.dianping.bizcomponent.photoselect.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.util.List;

@Keep
public class UIOptions implements Parcelable {

    static {
        b.a("936808c2eae7ed2978957d165221be6a");
    }

    private List<PicassoPhotoInfo> selectedPhotos;
    /**
     * Stored as given; nothing here checks it against the size of selectedPhotos.
     */
    private int maxPhotosCount;
    private String naviBgColor;
    private String selectItemBgColor;
    private String selectItemTitleColor;
    private String leftBtnIconBase64;
    private String titleText;
    private String titleColor;
    private String rightBtnColor;
    private String rightBtnText;
    private String scheme;

    public List<PicassoPhotoInfo> getSelectedPhotos() {
        return selectedPhotos;
    }

    public void setSelectedPhotos(List<PicassoPhotoInfo> selectedPhotos) {
        this.selectedPhotos = selectedPhotos;
    }

    public int getMaxPhotosCount() {
        return maxPhotosCount;
    }

    public void setMaxPhotosCount(int maxPhotosCount) {
        this.maxPhotosCount = maxPhotosCount;
    }

    public String getNaviBgColor() {
        return naviBgColor;
    }

    public void setNaviBgColor(String naviBgColor) {
        this.naviBgColor = naviBgColor;
    }

    public String getSelectItemBgColor() {
        return selectItemBgColor;
    }

    public void setSelectItemBgColor(String selectItemBgColor) {
        this.selectItemBgColor = selectItemBgColor;
    }

    public String getSelectItemTitleColor() {
        return selectItemTitleColor;
    }

    public void setSelectItemTitleColor(String selectItemTitleColor) {
        this.selectItemTitleColor = selectItemTitleColor;
    }

    public String getLeftBtnIconBase64() {
        return leftBtnIconBase64;
    }

    public void setLeftBtnIconBase64(String leftBtnIconBase64) {
        this.leftBtnIconBase64 = leftBtnIconBase64;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getRightBtnColor() {
        return rightBtnColor;
    }

    public void setRightBtnColor(String rightBtnColor) {
        this.rightBtnColor = rightBtnColor;
    }

    public String getRightBtnText() {
        return rightBtnText;
    }

    public void setRightBtnText(String rightBtnText) {
        this.rightBtnText = rightBtnText;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList records a null list as -1, and createTypedArrayList turns that back into
        // null, so a missing list stays missing after the round trip.
        dest.writeTypedList(this.selectedPhotos);
        dest.writeInt(this.maxPhotosCount);
        dest.writeString(this.naviBgColor);
        dest.writeString(this.selectItemBgColor);
        dest.writeString(this.selectItemTitleColor);
        dest.writeString(this.leftBtnIconBase64);
        dest.writeString(this.titleText);
        dest.writeString(this.titleColor);
        dest.writeString(this.rightBtnColor);
        dest.writeString(this.rightBtnText);
        dest.writeString(this.scheme);
    }

    /**
     * No-argument constructor for callers that fill the fields through setters.
     */
    public UIOptions() {
    }

    protected UIOptions(Parcel in) {
        // The read order must mirror writeToParcel: a new field has to go at the same position in
        // both, or every later read picks up the wrong value.
        this.selectedPhotos = in.createTypedArrayList(PicassoPhotoInfo.CREATOR);
        this.maxPhotosCount = in.readInt();
        this.naviBgColor = in.readString();
        this.selectItemBgColor = in.readString();
        this.selectItemTitleColor = in.readString();
        this.leftBtnIconBase64 = in.readString();
        this.titleText = in.readString();
        this.titleColor = in.readString();
        this.rightBtnColor = in.readString();
        this.rightBtnText = in.readString();
        this.scheme = in.readString();
    }

    /**
     * The Parcel framework looks up this static CREATOR field by name to rebuild instances;
     * newArray lets it build typed arrays of a given size.
     */
    public static final Parcelable.Creator<UIOptions> CREATOR = new Parcelable.Creator<UIOptions>() {
        @Override
        public UIOptions createFromParcel(Parcel source) {
            return new UIOptions(source);
        }

        @Override
        public UIOptions[] newArray(int size) {
            return new UIOptions[size];
        }
    };
}
