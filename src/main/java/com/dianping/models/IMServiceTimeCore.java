/*
 * Holds three arrays of IMTimeData entries, specialday, holiday and weekday, and converts them
 * among four forms: the archive stream read by decode, an Android Parcel, a DPObject and a Gson
 * JSON string. Both readers dispatch on the same integer tags, so each tag written in
 * writeToParcel must match a case in the Parcel constructor. Each array element is read, written
 * and converted through IMTimeData's own CREATOR, DECODER and toDPObjectArray.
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

public class IMServiceTimeCore implements Parcelable, ArchiveDecodable {
  static {
    PaladinResources.register("a8cd14b8577eb74bef992642fea6d9e4");
  }
  public static final ArchiveFactory<IMServiceTimeCore> DECODER = new ArchiveFactory<IMServiceTimeCore>() {
    @Override
    public IMServiceTimeCore[] createArray(int length) {
      return new IMServiceTimeCore[length];
    }

    @Override
    public IMServiceTimeCore createInstance(int type) {
      // Only archive type id 56190 produces an instance; any other id returns null.
      if (type == 56190) {
        return new IMServiceTimeCore();
      }
      return null;
    }
  };
  @SerializedName("specialday")
  public IMTimeData[] specialday;
  @SerializedName("holiday")
  public IMTimeData[] holiday;
  @SerializedName("weekday")
  public IMTimeData[] weekday;
  public IMServiceTimeCore() {
  }
  private IMServiceTimeCore(Parcel in) {
    // Reads tag and value pairs until the -1 end marker that writeToParcel appends; pairs may
    // arrive in any order, and an array whose tag is absent stays null.
    while (true) {
      int what = in.readInt();
      if (what == -1) {
        break;
      }
      switch (what) {
        case 39111:
          this.specialday = in.createTypedArray(IMTimeData.CREATOR);
          break;
        case 26957:
          this.holiday = in.createTypedArray(IMTimeData.CREATOR);
          break;
        case 9736:
          this.weekday = in.createTypedArray(IMTimeData.CREATOR);
          break;
        default:
          break;
      }
    }
  }
  public static final Parcelable.Creator<IMServiceTimeCore> CREATOR = new Parcelable.Creator<IMServiceTimeCore>() {
    @Override
    public IMServiceTimeCore createFromParcel(Parcel in) {
      return new IMServiceTimeCore(in);
    }

    @Override
    public IMServiceTimeCore[] newArray(int size) {
      return new IMServiceTimeCore[size];
    }
  };
  @Override
  public void decode(ArchiveDecoder urlFilter) throws ArchiveException {
    while (true) {
      int tag = urlFilter.nextTag();
      // A tag of zero or below ends the object; a tag not listed below falls through to skipField
      // so its value is consumed before the next nextTag call.
      if (tag <= 0) {
        break;
      }
      switch (tag) {
        case 39111:
          this.specialday = urlFilter.readArray(IMTimeData.DECODER);
          continue;
        case 26957:
          this.holiday = urlFilter.readArray(IMTimeData.DECODER);
          continue;
        case 9736:
          this.weekday = urlFilter.readArray(IMTimeData.DECODER);
          continue;
      }
      urlFilter.skipField();
    }
  }
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Layout is 39111, specialday, 26957, holiday, 9736, weekday, -1; writeTypedArray accepts a
    // null array, and createTypedArray on the reading side returns null for it.
    parcel.writeInt(39111);
    parcel.writeTypedArray(this.specialday, flags);
    parcel.writeInt(26957);
    parcel.writeTypedArray(this.holiday, flags);
    parcel.writeInt(9736);
    parcel.writeTypedArray(this.weekday, flags);
    parcel.writeInt(-1);
  }
  @Override
  public int describeContents() {
    return 0;
  }
  public static DPObject[] toDPObjectArray(IMServiceTimeCore[] array) {
    // A null or empty input returns null rather than an empty array; otherwise positions are kept,
    // so [a, null, b] becomes [a's DPObject, null, b's DPObject].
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
    DPObject[] value;
    DPObject.Editor editor = new DPObject("IMServiceTimeCore").edit();
    // Because IMTimeData.toDPObjectArray returns null for an empty array, an empty list is stored
    // under its key as null.
    value = IMTimeData.toDPObjectArray(specialday);
    editor.put("specialday", value);
    value = IMTimeData.toDPObjectArray(holiday);
    editor.put("holiday", value);
    value = IMTimeData.toDPObjectArray(weekday);
    editor.put("weekday", value);
    return editor.build();
  }
  public String toJson() {
    return new Gson().toJson(this);
  }
}
