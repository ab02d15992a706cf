/*
 * Holds a pair of strings, date and value, filled either from an archive stream by decode or from
 * an Android Parcel through CREATOR. DECODER builds an empty instance only for its one accepted
 * type code, and decode then fills it. writeToParcel and the private Parcel constructor must keep
 * the same field order, date then value, so that a round trip gives back the same fields.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class CommonCurveNodeDo implements Parcelable, ArchiveDecodable {

  static {
    PaladinResources.record("2f3874683496a272abb13047d81660cb");
  }

  public static final ArchiveFactory<CommonCurveNodeDo> DECODER = new ArchiveFactory<CommonCurveNodeDo>() {
    @Override
    public CommonCurveNodeDo[] createArray(int size) { return new CommonCurveNodeDo[size]; }
    @Override
    public CommonCurveNodeDo createInstance(int type) {
      // Any other type code yields null, so a caller gets no instance for a mismatched type.
      if (type == 26991) {
        return new CommonCurveNodeDo();
      } else {
        return null;
      }
    }
  };

  public static final Parcelable.Creator<CommonCurveNodeDo> CREATOR = new Parcelable.Creator<CommonCurveNodeDo>() {
    @Override
    public CommonCurveNodeDo createFromParcel(Parcel source) { return new CommonCurveNodeDo(source); }
    @Override
    public CommonCurveNodeDo[] newArray(int size) { return new CommonCurveNodeDo[size]; }
  };

  public String date;
  public String value;

  @Override
  public void decode(ArchiveDecoder filter) throws ArchiveException {
    // Reads keys until one is zero or negative. A field whose key never appears keeps its default
    // null, and a repeated key overwrites the earlier value.
    for (int attr = filter.readMemberHash(); attr > 0; attr = filter.readMemberHash()) {
      switch(attr) {
        case 25582: this.date = filter.readString(); break;
        case 42424: this.value = filter.readString(); break;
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
    parcel.writeString(date);
    parcel.writeString(value);
  }

  public CommonCurveNodeDo() {
  }

  private CommonCurveNodeDo(Parcel source) {
    date = source.readString();
    value = source.readString();
  }

}
