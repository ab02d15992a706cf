/*
 * Base model that is both Parcelable and ArchiveDecodable but holds nothing except the isPresent
 * flag. Subclasses override decode and writeToParcel with their own tag-driven formats and set
 * isPresent themselves.
 */
package com.dianping.picassoclient.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

public class BasicModel implements Parcelable, ArchiveDecodable {
    public static final Creator<BasicModel> CREATOR;
    @SerializedName("isPresent")
    public boolean isPresent;

    protected BasicModel(Parcel in) {
    }

    protected BasicModel() {
    }

    static {
        b.a("dec5d600faa946a6bff921fe74f6b6d6");
        CREATOR = new Creator<BasicModel>() {
            public BasicModel createFromParcel(Parcel in) {
                return new BasicModel(in);
            }

            public BasicModel[] newArray(int size) {
                return new BasicModel[size];
            }
        };
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, and the Parcel constructor reads nothing, so a plain BasicModel comes back
     * from a Parcel empty, with isPresent at its default of false.
     */
    public void writeToParcel(Parcel dest, int flags) {
    }

    public void decode(ArchiveDecoder r) throws ArchiveException {
    }
}
