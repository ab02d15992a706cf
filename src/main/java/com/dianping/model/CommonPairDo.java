/*
 * Carries a value string and a name string, decoded from an archive stream or carried through an
 * Android Parcel. DECODER hands out a blank object for type 8284 only, and decode then assigns
 * whichever keyed strings arrive. The Parcel path writes value then name, and the private
 * constructor reads them back in that same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class CommonPairDo implements Parcelable, ArchiveDecodable {

  static {
    PaladinResources.record("dd8de3b9ef72e3cb6f24ba94276bf81f");
  }

  public static final ArchiveFactory<CommonPairDo> DECODER = new ArchiveFactory<CommonPairDo>() {
    @Override
    public CommonPairDo[] createArray(int size) { return new CommonPairDo[size]; }
    @Override
    public CommonPairDo createInstance(int type) {
      if (type == 8284) {
        return new CommonPairDo();
      } else {
        return null;
      }
    }
  };

  public static final Parcelable.Creator<CommonPairDo> CREATOR = new Parcelable.Creator<CommonPairDo>() {
    @Override
    public CommonPairDo createFromParcel(Parcel source) { return new CommonPairDo(source); }
    @Override
    public CommonPairDo[] newArray(int size) { return new CommonPairDo[size]; }
  };

  public String value;
  public String name;

  @Override
  public void decode(ArchiveDecoder filter) throws ArchiveException {
    // The loop ends on the first key that is not positive. Keys other than the two handled go to
    // skipAny, and a missing key leaves its field null.
    for (int attr = filter.readMemberHash(); attr > 0; attr = filter.readMemberHash()) {
      switch(attr) {
        case 42424: this.value = filter.readString(); break;
        case 61071: this.name = filter.readString(); break;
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
    parcel.writeString(value);
    parcel.writeString(name);
  }

  public CommonPairDo() {
  }

  /**
   * Must read in the order writeToParcel writes. Swapping the two reads would put the name into
   * value and the value into name.
   */
  private CommonPairDo(Parcel source) {
    value = source.readString();
    name = source.readString();
  }

}
