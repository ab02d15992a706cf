/*
 * Holds a function id, a name and a hasFunction flag, filled from an archive stream or carried
 * through an Android Parcel. DECODER creates a blank object only for type 37620, and decode then
 * assigns fields by key. writeToParcel and the private constructor move the fields in the fixed
 * order id, flag, name.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class FunctionInfoDo implements Parcelable, ArchiveDecodable {

  static {
    PaladinResources.record("159e28128b43ccb7e7a574435dbc6355");
  }

  public static final ArchiveFactory<FunctionInfoDo> DECODER = new ArchiveFactory<FunctionInfoDo>() {
    @Override
    public FunctionInfoDo[] createArray(int size) { return new FunctionInfoDo[size]; }
    @Override
    public FunctionInfoDo createInstance(int type) {
      if (type == 37620) {
        return new FunctionInfoDo();
      } else {
        return null;
      }
    }
  };

  public static final Parcelable.Creator<FunctionInfoDo> CREATOR = new Parcelable.Creator<FunctionInfoDo>() {
    @Override
    public FunctionInfoDo createFromParcel(Parcel source) { return new FunctionInfoDo(source); }
    @Override
    public FunctionInfoDo[] newArray(int size) { return new FunctionInfoDo[size]; }
  };

  public int functionId;
  public boolean hasFunction;
  public String functionName;

  @Override
  public void decode(ArchiveDecoder filter) throws ArchiveException {
    // Ends on the first key that is not positive, and unhandled keys go to skipAny. If key 47487
    // never arrives, hasFunction stays false.
    for (int attr = filter.readMemberHash(); attr > 0; attr = filter.readMemberHash()) {
      switch(attr) {
        case 45088: this.functionId = filter.readInt(); break;
        case 47487: this.hasFunction = filter.readBoolean(); break;
        case 63377: this.functionName = filter.readString(); break;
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
    parcel.writeInt(functionId);
    // Stored as 1 or 0, and the reader treats only 1 as true.
    parcel.writeInt(hasFunction ? 1 : 0);
    parcel.writeString(functionName);
  }

  public FunctionInfoDo() {
  }

  private FunctionInfoDo(Parcel source) {
    functionId = source.readInt();
    hasFunction = source.readInt() == 1;
    functionName = source.readString();
  }

}
