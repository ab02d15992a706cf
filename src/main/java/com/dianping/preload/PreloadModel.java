/*
 * Holds one preloaded DPObject and its needReload flag, and implements Parcelable so it can travel
 * through an Android Parcel. writeToParcel writes the flag as one byte and then the data, and
 * CREATOR reads them back in that order.
 */
package com.dianping.preload;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;

public class PreloadModel implements Parcelable {

    static {
        com.meituan.android.paladin.b.a("4b1e3d025906f816fc27cb18b8a0bc87");
    }

    public DPObject data;

    /**
     * 代表是否要实时拿数据.
     */
    public boolean needReload;

    public PreloadModel() {

    }
    public PreloadModel(DPObject data, boolean needReload) {
        this.data = data;
        this.needReload = needReload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag must be written before the data, because createFromParcel reads the byte first.
        dest.writeByte((byte) (this.needReload ? 1 : 0));
        dest.writeParcelable(this.data, flags);
    }

    public static final Creator<PreloadModel> CREATOR = new Creator<PreloadModel>() {
        @Override
        public PreloadModel createFromParcel(Parcel source) {
            PreloadModel model = new PreloadModel();
            model.needReload = source.readByte() != 0;
            // Uses DPObject's own class loader so the parcelable data can be rebuilt as a
            // DPObject.
            model.data = (DPObject) source.readParcelable(DPObject.class.getClassLoader());
            return  model;
        }

        @Override
        public PreloadModel[] newArray(int size) {
            return new PreloadModel[size];
        }
    };
}
