/*
 * Gathers the images chosen in one selection together with the ImageParams used, and carries both
 * as a Parcelable. Items arrive either as ready ImageItem objects or as Uris wrapped one by one
 * into ImageItem; no method here replaces or clears the list, they only append. The parcel
 * constructor and writeToParcel keep the list-then-params order.
 */
package com.meituan.doraemon.api.component.imagepicker.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.component.imagepicker.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectImageResult implements Parcelable {
    /**
     * Starts empty rather than null, so the add methods work on a new instance without setup.
     */
    private List<ImageItem> selectImageList = new ArrayList<>();
    private ImageParams params;

    static {
        b.a("a575b9acd871adae17d469b96474846a");
    }

    public SelectImageResult() {
    }

    protected SelectImageResult(Parcel in) {
        // Replaces the initial empty list with one rebuilt in the order writeTypedList wrote it.
        selectImageList = in.createTypedArrayList(ImageItem.CREATOR);
        // May be null when no params were set before parceling.
        params = in.readParcelable(ImageParams.class.getClassLoader());
    }

    public static final Creator<SelectImageResult> CREATOR = new Creator<SelectImageResult>() {
        @Override
        public SelectImageResult createFromParcel(Parcel in) {
            return new SelectImageResult(in);
        }

        @Override
        public SelectImageResult[] newArray(int size) {
            return new SelectImageResult[size];
        }
    };

    /**
     * Returns the live list, so changes made by the caller show up in this result.
     */
    public List<ImageItem> getSelectImageList() {
        return selectImageList;
    }

    /**
     * Appends to the current list instead of replacing it; a null or empty argument leaves it
     * unchanged.
     */
    public void setSelectImageList(List<ImageItem> selectImageList) {
        if (CollectionUtils.isEmpty(selectImageList)) {
            return;
        }
        this.selectImageList.addAll(selectImageList);
    }

    public void addImageItem(ImageItem imageItem) {
        this.selectImageList.add(imageItem);
    }

    public ImageParams getParams() {
        return params;
    }

    public void setParams(ImageParams params) {
        this.params = params;
    }

    /**
     * Each Uri becomes one ImageItem in order; a null or empty list adds nothing.
     */
    public void addItems(ArrayList<Uri> uris) {
        if (CollectionUtils.isEmpty(uris)) {
            return;
        }
        for (Uri uri : uris) {
            addItem(uri);
        }
    }

    public void addItem(Uri uri) {
        selectImageList.add(new ImageItem(uri));
    }

    @Override
    public String toString() {
        return "SelectImageResult{" +
                "selectImageList=" + selectImageList +
                ", params=" + params +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(selectImageList);
        // Written after the list to match the read order in the parcel constructor.
        dest.writeParcelable(params, flags);
    }
}
