/*
 * Holds the answer of a coordinate-to-address lookup: a formatted address plus lists of Admin,
 * Road, POI and AOI entries. Gson maps the JSON keys formatted_address and addr_info onto the
 * camel-case fields. ReGeoCodeSearch returns one of these. The Parcelable methods write the string
 * and then the four lists in a fixed order, and the Parcel constructor reads them back with each
 * element type's CREATOR.
 */
package com.sankuai.meituan.mapsdk.services.geo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.mapsdk.services.base.Admin;
import com.sankuai.meituan.mapsdk.services.poi.POI;

import java.util.List;

public class ReGeoCodeResult implements Parcelable {

    @SerializedName("formatted_address")
    private String formattedAddress;

    @SerializedName("addr_info")
    private List<Admin> addrInfo;

    /**
     * These three lists have no SerializedName, so the JSON keys must be exactly roads, pois and
     * aois.
     */
    private List<Road> roads;

    private List<POI> pois;

    private List<AOI> aois;

    static {
        b.a("e1208f629dc0622092b492d701a4cb27");
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public List<Admin> getAddrInfo() {
        return addrInfo;
    }

    public void setAddrInfo(List<Admin> addrInfo) {
        this.addrInfo = addrInfo;
    }

    public List<Road> getRoads() {
        return roads;
    }

    public void setRoads(List<Road> roads) {
        this.roads = roads;
    }

    public List<POI> getPois() {
        return pois;
    }

    public void setPois(List<POI> pois) {
        this.pois = pois;
    }

    public List<AOI> getAois() {
        return aois;
    }

    public void setAois(List<AOI> aois) {
        this.aois = aois;
    }

    @Override
    public String toString() {
        // The nested lists print through their elements' toString, so each Road and AOI shows all
        // six of its fields.
        return "ReGeoCodeResult{" +
                "formattedAddress='" + formattedAddress + '\'' +
                ", addrInfo=" + addrInfo +
                ", roads=" + roads +
                ", pois=" + pois +
                ", aois=" + aois +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker and read back as null, not as an empty list.
        dest.writeString(this.formattedAddress);
        dest.writeTypedList(this.addrInfo);
        dest.writeTypedList(this.roads);
        dest.writeTypedList(this.pois);
        dest.writeTypedList(this.aois);
    }

    public ReGeoCodeResult() {
    }

    protected ReGeoCodeResult(Parcel in) {
        // The reads must follow the write order exactly: the string, then addrInfo, roads, pois
        // and aois. Each list needs the CREATOR of its own element type.
        this.formattedAddress = in.readString();
        this.addrInfo = in.createTypedArrayList(Admin.CREATOR);
        this.roads = in.createTypedArrayList(Road.CREATOR);
        this.pois = in.createTypedArrayList(POI.CREATOR);
        this.aois = in.createTypedArrayList(AOI.CREATOR);
    }

    public static final Creator<ReGeoCodeResult> CREATOR = new Creator<ReGeoCodeResult>() {
        @Override
        public ReGeoCodeResult createFromParcel(Parcel source) {
            return new ReGeoCodeResult(source);
        }

        @Override
        public ReGeoCodeResult[] newArray(int size) {
            return new ReGeoCodeResult[size];
        }
    };
}
