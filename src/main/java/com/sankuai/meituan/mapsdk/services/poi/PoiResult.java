/*
 * Holds the outcome of a POI search, which is a count, a list of POI entries and a coordinate-type
 * string, and carries it across Android Parcels. The Parcel constructor reads the fields in the
 * same order that writeToParcel writes them: count, pois, ret_coordtype.
 */
package com.sankuai.meituan.mapsdk.services.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

import java.util.List;

public class PoiResult implements Parcelable {

    /**
     * 结果条数
     */
    private int count;
    private List<POI> pois;

    /**
     * Only the Parcel constructor, writeToParcel and toString touch this field, and it has no
     * getter or setter.
     */
    private String ret_coordtype;

    static {
        b.a("d4fbdf7fb4e820776e79c5905e03346c");
    }

    public PoiResult() {
    }

    /**
     * The reads must mirror the order in writeToParcel; swapping any two would misalign every
     * field read after them.
     */
    protected PoiResult(Parcel in) {
        count = in.readInt();
        pois = in.createTypedArrayList(POI.CREATOR);
        ret_coordtype = in.readString();
    }

    public static final Creator<PoiResult> CREATOR = new Creator<PoiResult>() {
        @Override
        public PoiResult createFromParcel(Parcel in) {
            return new PoiResult(in);
        }

        @Override
        public PoiResult[] newArray(int size) {
            return new PoiResult[size];
        }
    };

    public List<POI> getPois() {
        return pois;
    }

    public void setPois(List<POI> pois) {
        this.pois = pois;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "PoiResult{" +
                "count=" + count +
                ", pois=" + pois +
                ", ret_coordtype=" + ret_coordtype +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeTypedList(pois);
        dest.writeString(ret_coordtype);
    }

}
