/*
 * Wraps a result made of an int code, an errorMsg string and a nested IMSettingResultData, and
 * converts it among the archive stream, Android Parcel, DPObject and Gson JSON forms. The archive
 * decode and the Parcel constructor share the tags 37743, 61316 and 44483, and the nested data
 * object is read and written through IMSettingResultData's own DECODER, Parcelable support and
 * toDPObject.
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

public class IMSettingResult implements Parcelable, ArchiveDecodable {
  static {
    PaladinResources.register("521c4cf58cdbeecf060d18dd1286cdd3");
  }
  public static final ArchiveFactory<IMSettingResult> DECODER = new ArchiveFactory<IMSettingResult>() {
    @Override
    public IMSettingResult[] createArray(int length) {
      return new IMSettingResult[length];
    }

    @Override
    public IMSettingResult createInstance(int type) {
      // Only type id 34094 yields an instance; other ids return null.
      if (type == 34094) {
        return new IMSettingResult();
      }
      return null;
    }
  };
  @SerializedName("data")
  public IMSettingResultData data;
  @SerializedName("code")
  public int code;
  @SerializedName("errorMsg")
  public String errorMsg;
  public IMSettingResult() {
  }
  private IMSettingResult(Parcel in) {
    // Loops over tag and value pairs until -1; when a tag is absent, code stays 0 and the object
    // fields stay null.
    while (true) {
      int what = in.readInt();
      if (what == -1) {
        break;
      }
      switch (what) {
        case 37743:
          this.errorMsg = in.readString();
          break;
        case 61316:
          // The loader passed to readParcelable resolves the class name that writeParcelable
          // stored, here expected to be IMSettingResultData.
          ClassLoader loader = new SingleClassLoader(IMSettingResultData.class);
          this.data = (IMSettingResultData)in.readParcelable(loader);
          break;
        case 44483:
          this.code = in.readInt();
          break;
        default:
          break;
      }
    }
  }
  public static final Parcelable.Creator<IMSettingResult> CREATOR = new Parcelable.Creator<IMSettingResult>() {
    @Override
    public IMSettingResult createFromParcel(Parcel in) {
      return new IMSettingResult(in);
    }

    @Override
    public IMSettingResult[] newArray(int size) {
      return new IMSettingResult[size];
    }
  };
  @Override
  public void decode(ArchiveDecoder urlFilter) throws ArchiveException {
    while (true) {
      int tag = urlFilter.nextTag();
      // Zero or a negative tag ends decoding; tags not listed below reach skipField so their
      // values are passed over.
      if (tag <= 0) {
        break;
      }
      switch (tag) {
        case 37743:
          this.errorMsg = urlFilter.readString();
          continue;
        case 61316:
          this.data = urlFilter.readObject(IMSettingResultData.DECODER);
          continue;
        case 44483:
          this.code = urlFilter.readInt();
          continue;
      }
      urlFilter.skipField();
    }
  }
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(37743);
    parcel.writeString(this.errorMsg);
    parcel.writeInt(61316);
    // writeParcelable stores the class name ahead of the nested fields, and a null data is written
    // so that readParcelable returns null for it.
    parcel.writeParcelable(this.data, flags);
    parcel.writeInt(44483);
    parcel.writeInt(this.code);
    parcel.writeInt(-1);
  }
  @Override
  public int describeContents() {
    return 0;
  }
  public static DPObject[] toDPObjectArray(IMSettingResult[] array) {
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
    DPObject.Editor editor = new DPObject("IMSettingResult").edit();
    editor.put("errorMsg", this.errorMsg);
    editor.put("data", data == null ? null : data.toDPObject());
    editor.put("code", this.code);
    return editor.build();
  }
  public String toJson() {
    // Gson uses the @SerializedName names and nests data as a JSON object; the static DECODER and
    // CREATOR are left out because Gson skips static fields by default.
    return new Gson().toJson(this);
  }
}
