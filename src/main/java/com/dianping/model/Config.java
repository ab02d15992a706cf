/*
 * Holds a status flag and a config string, decoded from an archive stream or passed through an
 * Android Parcel. DECODER builds a blank Config only for type 6086, and decode fills the two
 * fields by key. The type code and the config key share that number, but they are matched in
 * separate places.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class Config implements Parcelable, ArchiveDecodable {

  static {
    PaladinResources.record("8234eaa5648d1c9ded774af585195e45");
  }

  public static final ArchiveFactory<Config> DECODER = new ArchiveFactory<Config>() {
    @Override
    public Config[] createArray(int size) { return new Config[size]; }
    @Override
    public Config createInstance(int type) {
      if (type == 6086) {
        return new Config();
      } else {
        return null;
      }
    }
  };

  public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
    @Override
    public Config createFromParcel(Parcel source) { return new Config(source); }
    @Override
    public Config[] newArray(int size) { return new Config[size]; }
  };

  public boolean status;
  public String config;

  @Override
  public void decode(ArchiveDecoder filter) throws ArchiveException {
    for (int attr = filter.readMemberHash(); attr > 0; attr = filter.readMemberHash()) {
      switch(attr) {
        // Keys other than these two go to skipAny. Absent keys leave config null and status false.
        case 6086: this.config = filter.readString(); break;
        case 10272: this.status = filter.readBoolean(); break;
        default: filter.skipAny();
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The boolean goes out as 1 or 0 and comes back true only for 1. The private constructor must
    // read status before config to match this order.
    parcel.writeInt(status ? 1 : 0);
    parcel.writeString(config);
  }

  public Config() {
  }

  private Config(Parcel source) {
    status = source.readInt() == 1;
    config = source.readString();
  }

}
