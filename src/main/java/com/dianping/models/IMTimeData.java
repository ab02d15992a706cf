/*
 * Describes one time rule, with a ruleId, a batchNo, begin and end date strings, begin and end
 * time strings and an int array named date, and converts it among the archive stream, Android
 * Parcel, DPObject and Gson JSON forms. IMServiceTimeCore holds arrays of these and reaches them
 * through CREATOR, DECODER and toDPObjectArray. Each field is tied to a fixed tag in every reader
 * and writer; tags 5794 and 6172 carry batchNo and ruleId here, as they do in IMSettingResultData.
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

public class IMTimeData implements Parcelable, ArchiveDecodable {
  static {
    PaladinResources.register("259adb7fd9b49393fb9f46f9f938e9be");
  }
  public static final ArchiveFactory<IMTimeData> DECODER = new ArchiveFactory<IMTimeData>() {
    @Override
    public IMTimeData[] createArray(int length) {
      return new IMTimeData[length];
    }

    @Override
    public IMTimeData createInstance(int type) {
      // Only type id 22748 yields an instance; other ids return null.
      if (type == 22748) {
        return new IMTimeData();
      }
      return null;
    }
  };
  @SerializedName("date")
  public int[] date;
  @SerializedName("endTime")
  public String endTime;
  @SerializedName("endDate")
  public String endDate;
  @SerializedName("beginDate")
  public String beginDate;
  @SerializedName("ruleId")
  public int ruleId;
  @SerializedName("batchNo")
  public String batchNo;
  @SerializedName("beginTime")
  public String beginTime;
  public IMTimeData() {
  }
  private IMTimeData(Parcel in) {
    // The seven fields may arrive in any order; any field whose tag is absent keeps null, or 0 for
    // ruleId.
    while (true) {
      int what = in.readInt();
      if (what == -1) {
        break;
      }
      switch (what) {
        case 5794:
          this.batchNo = in.readString();
          break;
        case 51835:
          this.endTime = in.readString();
          break;
        case 42757:
          this.endDate = in.readString();
          break;
        case 40945:
          this.beginDate = in.readString();
          break;
        case 795:
          this.beginTime = in.readString();
          break;
        case 61312:
          // createIntArray reads the length that writeIntArray stored and then that many ints; a
          // null date written by writeIntArray comes back as null.
          this.date = in.createIntArray();
          break;
        case 6172:
          this.ruleId = in.readInt();
          break;
        default:
          break;
      }
    }
  }
  public static final Parcelable.Creator<IMTimeData> CREATOR = new Parcelable.Creator<IMTimeData>() {
    @Override
    public IMTimeData createFromParcel(Parcel in) {
      return new IMTimeData(in);
    }

    @Override
    public IMTimeData[] newArray(int size) {
      return new IMTimeData[size];
    }
  };
  @Override
  public void decode(ArchiveDecoder urlFilter) throws ArchiveException {
    while (true) {
      int tag = urlFilter.nextTag();
      if (tag <= 0) {
        break;
      }
      // Same tags as the Parcel form; tags not listed fall through to skipField below.
      switch (tag) {
        case 61312:
          this.date = urlFilter.readIntArray();
          continue;
        case 6172:
          this.ruleId = urlFilter.readInt();
          continue;
        case 5794:
          this.batchNo = urlFilter.readString();
          continue;
        case 51835:
          this.endTime = urlFilter.readString();
          continue;
        case 42757:
          this.endDate = urlFilter.readString();
          continue;
        case 40945:
          this.beginDate = urlFilter.readString();
          continue;
        case 795:
          this.beginTime = urlFilter.readString();
          continue;
      }
      urlFilter.skipField();
    }
  }
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Written as seven tag and value pairs, the five strings first, then the date array and
    // ruleId, closed by -1.
    parcel.writeInt(5794);
    parcel.writeString(this.batchNo);
    parcel.writeInt(51835);
    parcel.writeString(this.endTime);
    parcel.writeInt(42757);
    parcel.writeString(this.endDate);
    parcel.writeInt(40945);
    parcel.writeString(this.beginDate);
    parcel.writeInt(795);
    parcel.writeString(this.beginTime);
    parcel.writeInt(61312);
    parcel.writeIntArray(this.date);
    parcel.writeInt(6172);
    parcel.writeInt(this.ruleId);
    parcel.writeInt(-1);
  }
  @Override
  public int describeContents() {
    return 0;
  }
  /**
   * Called by IMServiceTimeCore for each of its arrays; null or empty input gives null, and null
   * elements stay null at the same index.
   */
  public static DPObject[] toDPObjectArray(IMTimeData[] array) {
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
    DPObject.Editor editor = new DPObject("IMTimeData").edit();
    editor.put("batchNo", this.batchNo);
    editor.put("endTime", this.endTime);
    editor.put("endDate", this.endDate);
    editor.put("beginDate", this.beginDate);
    editor.put("beginTime", this.beginTime);
    // putIntArray stores date as an int array, where the other fields go through put.
    editor.putIntArray("date", this.date);
    editor.put("ruleId", this.ruleId);
    return editor.build();
  }
  public String toJson() {
    return new Gson().toJson(this);
  }
}
