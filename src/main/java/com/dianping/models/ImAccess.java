/*
 * Holds access information, a displayType int, a hasAccess flag and an accessTip string, and
 * converts it among the archive stream, Android Parcel, DPObject and Gson JSON forms; it is also
 * Serializable. The three tags 36146, 34950 and 27001 link each field in writeToParcel to the
 * Parcel constructor and to decode.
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

public class ImAccess implements Parcelable, ArchiveDecodable, Serializable {
  static {
    PaladinResources.register("06ea606387961385c90e709e717d0fb5");
  }
  public static final ArchiveFactory<ImAccess> DECODER = new ArchiveFactory<ImAccess>() {
    @Override
    public ImAccess[] createArray(int length) {
      return new ImAccess[length];
    }

    @Override
    public ImAccess createInstance(int type) {
      // Only type id 15873 yields an instance; other ids return null.
      if (type == 15873) {
        return new ImAccess();
      }
      return null;
    }
  };
  @SerializedName("displayType")
  public int displayType;
  @SerializedName("hasAccess")
  public boolean hasAccess;
  @SerializedName("accessTip")
  public String accessTip;
  public ImAccess() {
  }
  private ImAccess(Parcel in) {
    while (true) {
      int what = in.readInt();
      if (what == -1) {
        break;
      }
      switch (what) {
        case 34950:
          // The flag travels as an int: writeToParcel sends 1 for true and 0 for false, and any
          // value other than 1 reads back as false.
          this.hasAccess = in.readInt() == 1;
          break;
        case 36146:
          this.displayType = in.readInt();
          break;
        case 27001:
          this.accessTip = in.readString();
          break;
        default:
          break;
      }
    }
  }
  public static final Parcelable.Creator<ImAccess> CREATOR = new Parcelable.Creator<ImAccess>() {
    @Override
    public ImAccess createFromParcel(Parcel in) {
      return new ImAccess(in);
    }

    @Override
    public ImAccess[] newArray(int size) {
      return new ImAccess[size];
    }
  };
  @Override
  public void decode(ArchiveDecoder urlFilter) throws ArchiveException {
    while (true) {
      int tag = urlFilter.nextTag();
      if (tag <= 0) {
        break;
      }
      switch (tag) {
        case 27001:
          this.accessTip = urlFilter.readString();
          continue;
        case 34950:
          // In the archive form the flag is read with readBoolean, whereas the Parcel form stores
          // it as an int.
          this.hasAccess = urlFilter.readBoolean();
          continue;
        case 36146:
          this.displayType = urlFilter.readInt();
          continue;
      }
      urlFilter.skipField();
    }
  }
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Layout is 36146, displayType, 34950, 1 or 0, 27001, accessTip, -1.
    parcel.writeInt(36146);
    parcel.writeInt(this.displayType);
    parcel.writeInt(34950);
    parcel.writeInt(this.hasAccess ? 1 : 0);
    parcel.writeInt(27001);
    parcel.writeString(this.accessTip);
    parcel.writeInt(-1);
  }
  @Override
  public int describeContents() {
    return 0;
  }
  public static DPObject[] toDPObjectArray(ImAccess[] array) {
    // Null or empty input gives null; otherwise each element maps to its DPObject at the same
    // index, with null kept as null.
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
    DPObject.Editor editor = new DPObject("ImAccess").edit();
    editor.put("displayType", this.displayType);
    editor.put("hasAccess", this.hasAccess);
    editor.put("accessTip", this.accessTip);
    return editor.build();
  }
  public String toJson() {
    return new Gson().toJson(this);
  }
}
