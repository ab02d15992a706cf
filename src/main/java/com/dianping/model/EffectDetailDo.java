/*
 * Holds four display strings for one effect entry (title, value, description and extra
 * description). decode fills them from an Unarchiver stream, and writeToParcel with the private
 * constructor copies them through an Android Parcel. Every field is a String, so a missing key
 * simply leaves null. EffectDetailListDo decodes and parcels arrays of this type through DECODER
 * and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class EffectDetailDo implements Parcelable, Decoding {

  static {
    b.a("aef43d9d5ac44f01ecca35e196c7ac41");
  }

  /**
   * Use this factory to decode a EffectDetailDo, or a EffectDetailDo implemented Decoding
   * interface. A total of 4 fields.
   */
  public static final DecodingFactory<EffectDetailDo> DECODER = new DecodingFactory<EffectDetailDo>() {
    @Override
    public EffectDetailDo[] createArray(int size) {
      return new EffectDetailDo[size];
    }

    @Override
    public EffectDetailDo createInstance(int index) {
      // Only index 0xb80a creates an instance; other indexes give null.
      switch (index) {
        case 0xb80a: {
          return new EffectDetailDo();
        }
      }
      return null;
    }
  };

  /**
   * Use this creator to create a EffectDetailDo from a Parcel.
   */
  public static final Parcelable.Creator<EffectDetailDo> CREATOR = new Parcelable.Creator<EffectDetailDo>() {
    @Override
    public EffectDetailDo createFromParcel(Parcel source) {
      return new EffectDetailDo(source);
    }

    @Override
    public EffectDetailDo[] newArray(int size) {
      return new EffectDetailDo[size];
    }
  };

  public String effectDesc;
  public String effectTitle;
  public String effectValue;

  public String extraDesc;

  @Override
  public void decode(Unarchiver unarchiver) throws ArchiveException {
    while (true) {
      int key = unarchiver.readMemberHash16();
      // A key of zero or below ends the member list for this object.
      if (key <= 0)
        break;
      switch (key) {
        case 0xf6f0:
          extraDesc = unarchiver.readString();
          break;
        case 0x0aed:
          effectDesc = unarchiver.readString();
          break;
        case 0x27a6:
          effectValue = unarchiver.readString();
          break;
        case 0xb6e9:
          effectTitle = unarchiver.readString();
          break;
        // The values under unknown keys are skipped so that later keys still line up.
        default:
          unarchiver.skipAnyObject();
          break;
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int cardFlags) {
    // The order here is extraDesc, effectDesc, effectValue, effectTitle. All four are strings, so
    // a reordering would not fail but would silently swap the values; the constructor must keep
    // the identical sequence.
    dest.writeString(extraDesc);
    dest.writeString(effectDesc);
    dest.writeString(effectValue);
    dest.writeString(effectTitle);
  }

  /**
   * Constructor for DECODER.
   */
  public EffectDetailDo() {
  }

  /**
   * Constructor for CREATOR.
   */
  private EffectDetailDo(Parcel source) {
    // Reads the values back in the same order writeToParcel used.
    extraDesc = source.readString();
    effectDesc = source.readString();
    effectValue = source.readString();
    effectTitle = source.readString();

  }
}
