/*
 * Carries one match for an address query: a location string, an integer reliability and a list of
 * Admin entries. When Gson builds the object, the JSON key addr_info is mapped onto addrInfo.
 * GeoCodeSearch returns a list of these objects. The Parcelable methods write and read the three
 * fields in the same order, and they use Admin.CREATOR for the list elements.
 */
package com.sankuai.meituan.mapsdk.services.geo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.mapsdk.services.base.Admin;

import java.util.List;

public class GeoCodeResult implements Parcelable {

    private String location;

    private int reliability;

    /**
     * Without this mapping Gson would look for a JSON key named addrInfo and leave the list null.
     */
    @SerializedName("addr_info")
    private List<Admin> addrInfo;

    static {
        b.a("3b57d94f68f6d3f92ba52f5249779485");
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getReliability() {
        return reliability;
    }

    public void setReliability(int reliability) {
        this.reliability = reliability;
    }

    public List<Admin> getAddrInfo() {
        return addrInfo;
    }

    public void setAddrInfo(List<Admin> addrInfo) {
        this.addrInfo = addrInfo;
    }

    @Override
    public String toString() {
        return "GeoCodeResult{" +
                "location='" + location + '\'' +
                ", reliability=" + reliability +
                ", addrInfo=" + addrInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.location);
        dest.writeInt(this.reliability);
        // writeTypedList writes a marker for a null list, so a null addrInfo is read back as null
        // rather than as an empty list.
        dest.writeTypedList(this.addrInfo);
    }

    public GeoCodeResult() {
    }

    protected GeoCodeResult(Parcel in) {
        // The reads follow the write order: location, then reliability, then addrInfo.
        // Admin.CREATOR rebuilds each list element.
        this.location = in.readString();
        this.reliability = in.readInt();
        this.addrInfo = in.createTypedArrayList(Admin.CREATOR);
    }

    public static final Creator<GeoCodeResult> CREATOR = new Creator<GeoCodeResult>() {
        @Override
        public GeoCodeResult createFromParcel(Parcel source) {
            return new GeoCodeResult(source);
        }

        @Override
        public GeoCodeResult[] newArray(int size) {
            return new GeoCodeResult[size];
        }
    };
}
