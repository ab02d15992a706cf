/*
 * Carries one administrative-area record from a search response: Gson fills it from JSON using the
 * snake_case keys in @SerializedName, and Android components can pass it through a Parcel.
 * writeToParcel and the Parcel constructor must list the four strings in the same order, otherwise
 * values land in the wrong fields after unmarshalling.
 */
package com.sankuai.meituan.mapsdk.services.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

public class Admin implements Parcelable {
  @SerializedName("admin_code")
  private String adminCode;
  @SerializedName("admin_level")
  private String adminLevel;
  @SerializedName("level_desc")
  private String levelDesc;
  /**
   * No annotation, so Gson maps this from the JSON key matching the field name.
   */
  private String name;

  static {
    b.a("783d889ad0c16947ba77c4e20e41ab84");
  }

  public Admin() {
  }

  /**
   * Reads fields in the exact order writeToParcel writes them; null strings come back as null
   * because Parcel stores a null marker for them.
   */
  protected Admin(Parcel in) {
    adminCode = in.readString();
    adminLevel = in.readString();
    levelDesc = in.readString();
    name = in.readString();
  }

  public String getAdminCode() {
    return adminCode;
  }

  public void setAdminCode(String adminCode) {
    this.adminCode = adminCode;
  }

  public String getAdminLevel() {
    return adminLevel;
  }

  public void setAdminLevel(String adminLevel) {
    this.adminLevel = adminLevel;
  }

  public String getLevelDesc() {
    return levelDesc;
  }

  public void setLevelDesc(String levelDesc) {
    this.levelDesc = levelDesc;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return "Admin{" +
        "adminCode='" + adminCode + '\'' +
        ", adminLevel='" + adminLevel + '\'' +
        ", levelDesc='" + levelDesc + '\'' +
        ", name='" + name + '\'' +
        '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(adminCode);
    dest.writeString(adminLevel);
    dest.writeString(levelDesc);
    dest.writeString(name);
  }

  @Override
  public int describeContents() {
    // Zero means the parcel holds no file descriptors.
    return 0;
  }

  /**
   * Android looks up this static CREATOR to rebuild Admin objects and arrays from a Parcel.
   */
  public static final Creator<Admin> CREATOR = new Creator<Admin>() {
    @Override
    public Admin createFromParcel(Parcel in) {
      return new Admin(in);
    }

    @Override
    public Admin[] newArray(int size) {
      return new Admin[size];
    }
  };

}
