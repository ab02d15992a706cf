/*
 * Immutable latitude/longitude pair used by search results; values are stored as given with no
 * range check, and it can cross component boundaries as a Parcel.
 */
package com.sankuai.meituan.mapsdk.services.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

public class PoiLatLng implements Parcelable {

  private final double latitude;
  private final double longitude;

  static {
    b.a("5261fbc333f54e3e4aee29f3aaac329a");
  }

  public PoiLatLng(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  /**
   * Reads latitude then longitude, matching the order writeToParcel writes them; swapping either
   * side would silently swap the coordinates.
   */
  protected PoiLatLng(Parcel in) {
    latitude = in.readDouble();
    longitude = in.readDouble();
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  @Override
  public String toString() {
    return "PoiLatLng{" +
        "latitude=" + latitude +
        ", longitude=" + longitude +
        '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeDouble(latitude);
    dest.writeDouble(longitude);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Required by Parcelable so Android can recreate instances and typed arrays from a Parcel.
   */
  public static final Creator<PoiLatLng> CREATOR = new Creator<PoiLatLng>() {
    @Override
    public PoiLatLng createFromParcel(Parcel in) {
      return new PoiLatLng(in);
    }

    @Override
    public PoiLatLng[] newArray(int size) {
      return new PoiLatLng[size];
    }
  };
}
