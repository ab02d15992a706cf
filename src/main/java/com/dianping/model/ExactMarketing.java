/*
 * Wraps an array of Scenes so that it can be decoded from an Unarchiver stream or passed through
 * an Android Parcel. Element handling goes to Scenes.DECODER when decoding and to Scenes.CREATOR
 * when reading a Parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ExactMarketing implements Parcelable, Decoding {

  static {
    b.a("b77e51bb75addade393de32be10cc28b");
  }

  public static final DecodingFactory<ExactMarketing> DECODER = new DecodingFactory<ExactMarketing>() {
    @Override
    public ExactMarketing[] createArray(int size) {
      return new ExactMarketing[size];
    }

    @Override
    public ExactMarketing createInstance(int index) {
      // Creates an instance only for index 0x4403; any other index yields null.
      switch (index) {
        case 0x4403: {
          return new ExactMarketing();
        }
      }
      return null;
    }
  };

  /**
   * Use this creator to create a ExactMarketing from a Parcel.
   */
  public static final Parcelable.Creator<ExactMarketing> CREATOR = new Parcelable.Creator<ExactMarketing>() {
    @Override
    public ExactMarketing createFromParcel(Parcel source) {
      return new ExactMarketing(source);
    }

    @Override
    public ExactMarketing[] newArray(int size) {
      return new ExactMarketing[size];
    }
  };

  public Scenes[] scenesList;

  @Override
  public void decode(Unarchiver unarchiver) throws ArchiveException {
    while (true) {
      // Reading stops at a key of zero or below, and scenesList stays null if key 0x1d19 never
      // appears.
      int key = unarchiver.readMemberHash16();
      if (key <= 0)
        break;
      switch (key) {
        case 0x1d19:
          scenesList = unarchiver.readArray(Scenes.DECODER);
          break;
        default:
          // Values under other keys are consumed and dropped so that the next key is read
          // correctly.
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
    // writeTypedArray records a null array as such, and createTypedArray turns it back into null.
    dest.writeTypedArray(scenesList, cardFlags);
  }

  /**
   * Constructor for DECODER.
   */
  public ExactMarketing() {
  }

  /**
   * Constructor for CREATOR.
   */
  private ExactMarketing(Parcel source) {
    scenesList = source.createTypedArray(Scenes.CREATOR);
  }
}
