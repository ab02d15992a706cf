/*
 * Pairs a consume-type name with its integer code. Both values are decoded from keyed archive
 * members or restored from a Parcel, and writeToParcel and the private constructor share the order
 * name then code.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ConsumeTypeInfo implements Parcelable, Decoding {

  static {
    b.a("41dc454987649ac36693c34f039bc3b4");
  }

  public static final DecodingFactory<ConsumeTypeInfo> DECODER = new DecodingFactory<ConsumeTypeInfo>() {

    @Override
    public ConsumeTypeInfo[] createArray(int size) {
      return new ConsumeTypeInfo[size];
    }

    @Override
    public ConsumeTypeInfo createInstance(int type) {
      // Only this type code produces an instance; every other code returns null.
      if (type == 22533) {
        return new ConsumeTypeInfo();
      }
      return null;
    }

  };

  public static final Parcelable.Creator<ConsumeTypeInfo> CREATOR = new Parcelable.Creator<ConsumeTypeInfo>() {

    @Override
    public ConsumeTypeInfo createFromParcel(Parcel in) {
      return new ConsumeTypeInfo(in);
    }

    @Override
    public ConsumeTypeInfo[] newArray(int size) {
      return new ConsumeTypeInfo[size];
    }

  };

  /**
   * 消费方式名
   */
  public String consumeTypeName;

  /**
   * 消费方式标示
   */
  public int consumeType;

  @Override
  public void decode(Unarchiver decoder) throws ArchiveException {
    while (true) {
      int seq = decoder.readMemberHash16();
      // A key of zero or below ends decoding. If a key is missing, its field stays null or 0.
      if (seq <= 0) {
        break;
      }
      if (seq == 25570) {
        consumeTypeName = decoder.readString();
      } else if (seq == 30980) {
        consumeType = decoder.readInt();
      } else {
        // Keys other than the two handled above are skipped so the rest of the stream still
        // decodes.
        decoder.skipAnyObject();
      }
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The string goes first and the int second; swapping them here without changing the
    // constructor would misread both values.
    dest.writeString(this.consumeTypeName);
    dest.writeInt(this.consumeType);
  }

  public ConsumeTypeInfo() {
  }

  private ConsumeTypeInfo(Parcel in) {
    consumeTypeName = in.readString();
    consumeType = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
