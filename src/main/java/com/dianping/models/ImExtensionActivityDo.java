/*
 * Groups a platform int, a shopId string, one ImExtensionActivityProductInfoDo and an array of
 * ImExtensionCouponActivityDo, and converts them among the archive stream, Android Parcel,
 * DPObject and Gson JSON forms; it is also Serializable. The product info is read as a single
 * nested object and the activity list as an array, each through the nested type's own DECODER or
 * CREATOR, and toDPObject converts both through their own conversion methods. Tags 13409, 9904,
 * 48900 and 31070 tie each field across writeToParcel, the Parcel constructor and decode.
 */
package com.dianping.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.PaladinResources;

import java.io.Serializable;

public class ImExtensionActivityDo implements Parcelable, ArchiveDecodable, Serializable {
  static {
    PaladinResources.register("b6e38d215fead390fb421b09dfd69710");
  }
  public static final ArchiveFactory<ImExtensionActivityDo> DECODER = new ArchiveFactory<ImExtensionActivityDo>() {
    @Override
    public ImExtensionActivityDo[] createArray(int length) {
      return new ImExtensionActivityDo[length];
    }

    @Override
    public ImExtensionActivityDo createInstance(int type) {
      // Only type id 1932 yields an instance; other ids return null.
      if (type == 1932) {
        return new ImExtensionActivityDo();
      }
      return null;
    }
  };
  @SerializedName("platform")
  public int platform;
  @SerializedName("shopId")
  public String shopId;
  @SerializedName("productInfo")
  public ImExtensionActivityProductInfoDo productInfo;
  @SerializedName("activityList")
  public ImExtensionCouponActivityDo[] activityList;
  public ImExtensionActivityDo() {
  }
  private ImExtensionActivityDo(Parcel in) {
    while (true) {
      int what = in.readInt();
      if (what == -1) {
        break;
      }
      switch (what) {
        case 9904:
          // The array is built with ImExtensionCouponActivityDo.CREATOR; a null list written by
          // writeTypedArray reads back as null.
          this.activityList = in.createTypedArray(ImExtensionCouponActivityDo.CREATOR);
          break;
        case 48900:
          this.platform = in.readInt();
          break;
        case 31070:
          this.shopId = in.readString();
          break;
        case 13409:
          // The loader passed to readParcelable resolves the class name that writeParcelable
          // stored, here expected to be ImExtensionActivityProductInfoDo.
          ClassLoader loader = new SingleClassLoader(ImExtensionActivityProductInfoDo.class);
          this.productInfo = (ImExtensionActivityProductInfoDo)in.readParcelable(loader);
          break;
        default:
          break;
      }
    }
  }
  public static final Parcelable.Creator<ImExtensionActivityDo> CREATOR = new Parcelable.Creator<ImExtensionActivityDo>() {
    @Override
    public ImExtensionActivityDo createFromParcel(Parcel in) {
      return new ImExtensionActivityDo(in);
    }

    @Override
    public ImExtensionActivityDo[] newArray(int size) {
      return new ImExtensionActivityDo[size];
    }
  };
  @Override
  public void decode(ArchiveDecoder urlFilter) throws ArchiveException {
    while (true) {
      int tag = urlFilter.nextTag();
      if (tag <= 0) {
        // Zero or below ends the object; tags not listed below reach skipField.
        break;
      }
      switch (tag) {
        case 9904:
          this.activityList = urlFilter.readArray(ImExtensionCouponActivityDo.DECODER);
          continue;
        case 48900:
          this.platform = urlFilter.readInt();
          continue;
        case 31070:
          this.shopId = urlFilter.readString();
          continue;
        case 13409:
          this.productInfo = urlFilter.readObject(ImExtensionActivityProductInfoDo.DECODER);
          continue;
      }
      urlFilter.skipField();
    }
  }
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Layout is 13409, productInfo, 9904, activityList, 48900, platform, 31070, shopId, -1; the
    // reader accepts any order but needs the closing -1.
    parcel.writeInt(13409);
    parcel.writeParcelable(this.productInfo, flags);
    parcel.writeInt(9904);
    parcel.writeTypedArray(this.activityList, flags);
    parcel.writeInt(48900);
    parcel.writeInt(this.platform);
    parcel.writeInt(31070);
    parcel.writeString(this.shopId);
    parcel.writeInt(-1);
  }
  @Override
  public int describeContents() {
    return 0;
  }
  public static DPObject[] toDPObjectArray(ImExtensionActivityDo[] array) {
    if (array != null && array.length > 0) {
      DPObject[] result = new DPObject[array.length];
      for (int i = 0, size = array.length; i < size; i++) {
        if (array[i] != null) {
          result[i] = array[i].toDPObject();
        } else {
          result[i] = null;
        }
      }
      return result;
    }
    return null;
  }
  public DPObject toDPObject() {
    DPObject.Editor editor = new DPObject("ImExtensionActivityDo").edit();
    // These DPObject keys start with a capital letter (ProductInfo, ActivityList, Platform,
    // ShopId), unlike the lowercase names Gson uses, so code reading this DPObject must use these
    // exact keys.
    editor.put("ProductInfo", productInfo == null ? null : productInfo.toDPObject());
    // An empty or null activityList becomes null through toDPObjectArray.
    DPObject[] value = ImExtensionCouponActivityDo.toDPObjectArray(activityList);
    editor.put("ActivityList", value);
    editor.put("Platform", this.platform);
    editor.put("ShopId", this.shopId);
    return editor.build();
  }
  public String toJson() {
    // Gson writes the lowercase @SerializedName names and nests productInfo and activityList as
    // JSON objects.
    return new Gson().toJson(this);
  }
}
