/*
 * Base model that implements the Parcelable and archive interfaces with empty bodies. It adds JSON
 * output through one shared Gson instance.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.PaladinResources;

public class BasicModel implements Parcelable, ArchiveDecodable {
    static Gson gson;
    public static final Creator<BasicModel> CREATOR;
    @SerializedName("isPresent")
    public boolean isPresent;

    /**
     * Protected constructors limit direct creation to subclasses, same-package code and this
     * class's own CREATOR.
     */
    protected BasicModel() {

    }

    @Override
    public void decode(ArchiveDecoder reader) throws ArchiveException {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, which matches the Parcel constructor that reads nothing, so isPresent is not
     * carried through a Parcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {

    }

    protected BasicModel(Parcel parcel) {

    }

    /** Appends this model as JSON, its fields by their serialized names. */
    public void appendJson(StringBuilder sb) {
        sb.append(gson.toJson(this));
    }

    static {
        PaladinResources.register("e37a3b86c611eab61d13600cab314bca");
        // Built once in the static block and shared by every appendJson call. Pretty printing
        // spreads the output over several lines, and serializeSpecialFloatingPointValues lets NaN
        // and infinite values be written instead of raising an error.
        BasicModel.gson = new GsonBuilder().setPrettyPrinting().serializeSpecialFloatingPointValues().create();

        CREATOR = new Creator<BasicModel>() {
            public BasicModel createFromParcel(Parcel parcel) {
                return new BasicModel(parcel);
            }

            public BasicModel[] newArray(int n) {
                return new BasicModel[n];
            }
        };
    }
}
