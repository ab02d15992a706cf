/*
 * Carries one setting result record, a msg, a ruleId and a batchNo, and converts it among the
 * archive stream, Android Parcel, DPObject and Gson JSON forms. IMSettingResult holds it as its
 * data field and reads it through DECODER and CREATOR. writeToParcel emits fields in the order
 * batchNo, ruleId, msg, but the reader matches by tag, so order does not matter as long as tags
 * 5794, 6172 and 42880 stay the same on both sides.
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

public class IMSettingResultData implements Parcelable, ArchiveDecodable {
  static {
    PaladinResources.register("034dcb11be7374312584d6212a46541d");
  }
  public static final ArchiveFactory<IMSettingResultData> DECODER = new ArchiveFactory<IMSettingResultData>() {
    @Override
    public IMSettingResultData[] createArray(int length) {
      return new IMSettingResultData[length];
    }

    @Override
    public IMSettingResultData createInstance(int type) {
      // Only type id 26334 yields an instance; other ids return null.
      if (type == 26334) {
        return new IMSettingResultData();
      }
      return null;
    }
  };
  @SerializedName("msg")
  public String msg;
  @SerializedName("ruleId")
  public int ruleId;
  @SerializedName("batchNo")
  public String batchNo;
  public IMSettingResultData() {
  }
  private IMSettingResultData(Parcel in) {
    // ruleId stays 0 and the strings stay null for any tag not seen before -1.
    while (true) {
      int what = in.readInt();
      if (what == -1) {
        break;
      }
      switch (what) {
        case 42880:
          this.msg = in.readString();
          break;
        case 6172:
          this.ruleId = in.readInt();
          break;
        case 5794:
          this.batchNo = in.readString();
          break;
        default:
          break;
      }
    }
  }
  public static final Parcelable.Creator<IMSettingResultData> CREATOR = new Parcelable.Creator<IMSettingResultData>() {
    @Override
    public IMSettingResultData createFromParcel(Parcel in) {
      return new IMSettingResultData(in);
    }

    @Override
    public IMSettingResultData[] newArray(int size) {
      return new IMSettingResultData[size];
    }
  };
  @Override
  public void decode(ArchiveDecoder urlFilter) throws ArchiveException {
    while (true) {
      int tag = urlFilter.nextTag();
      // Zero or below ends the object; a tag not listed here is handed to skipField.
      if (tag <= 0) {
        break;
      }
      switch (tag) {
        case 42880:
          this.msg = urlFilter.readString();
          continue;
        case 6172:
          this.ruleId = urlFilter.readInt();
          continue;
        case 5794:
          this.batchNo = urlFilter.readString();
          continue;
      }
      urlFilter.skipField();
    }
  }
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Layout is 5794, batchNo, 6172, ruleId, 42880, msg, -1; the -1 must come last, since the
    // constructor stops reading only at that marker.
    parcel.writeInt(5794);
    parcel.writeString(this.batchNo);
    parcel.writeInt(6172);
    parcel.writeInt(this.ruleId);
    parcel.writeInt(42880);
    parcel.writeString(this.msg);
    parcel.writeInt(-1);
  }
  @Override
  public int describeContents() {
    return 0;
  }
  public static DPObject[] toDPObjectArray(IMSettingResultData[] array) {
    // Null or empty input gives null; null elements stay null at the same index.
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
    DPObject.Editor editor = new DPObject("IMSettingResultData").edit();
    editor.put("batchNo", this.batchNo);
    editor.put("ruleId", this.ruleId);
    editor.put("msg", this.msg);
    return editor.build();
  }
  public String toJson() {
    return new Gson().toJson(this);
  }
}
