/*
 * Collects the images chosen in one pick together with the ImageParams used for that pick. It is
 * Parcelable so the whole result can travel in an Intent or Bundle. Items can be added as ready
 * ImageItem objects or built from Uris. Nothing here removes or deduplicates them.
 */
package com.meituan.doraemon.component.imagepicker.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.imagepicker.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectImageResult implements Parcelable {

    /**
     * Starts as an empty list so a default-constructed result can be appended to at once; the
     * parcel constructor replaces it with the list read from the parcel.
     */
    private List<ImageItem> selectImageList = new ArrayList<>();
    private ImageParams params; // 保存当前调用选择时的参数配置

    public SelectImageResult() {

    }

    protected SelectImageResult(Parcel in) {
        selectImageList = in.createTypedArrayList(ImageItem.CREATOR);
        params = in.readParcelable(ImageParams.class.getClassLoader());
    }

    static {
        b.a("ad25dc34815f7fd449a54d8168e15de6");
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

    public List<ImageItem> getSelectImageList() {
        return selectImageList;
    }

    /**
     * Appends rather than replaces: calling it twice with two-item lists leaves four items, and a
     * null or empty argument is ignored.
     */
    public void setSelectImageList(List<ImageItem> selectImageList) {
        if (!CollectionUtils.isEmpty(selectImageList)) {

            this.selectImageList.addAll(selectImageList);
        }
    }

    public void addImageItem(ImageItem imageItem) {

        selectImageList.add(imageItem);
    }

    public ImageParams getParams() {
        return params;
    }

    public void setParams(ImageParams params) {
        this.params = params;
    }

    /**
     * Each Uri becomes a new ImageItem, in list order; a null or empty list adds nothing.
     */
    public void addItems(ArrayList<Uri> list) {

        if (!CollectionUtils.isEmpty(list)) {

            for (Uri uriInfo : list) {
                addItem(uriInfo);
            }
        }
    }

    public void addItem(Uri path) {

        ImageItem imageItem = new ImageItem(path);
        selectImageList.add(imageItem);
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
        // The list is written before params, the same order the parcel constructor reads them.
        dest.writeTypedList(selectImageList);
        dest.writeParcelable(params, flags);
    }
}
