/*
 * Describes a shop with its id, name, branch name and a consumed count, loaded from an archive
 * stream by decode or copied through an Android Parcel. DECODER supplies an empty instance for
 * type 42179 and null otherwise, and decode then sets whichever of the four keys appear. The
 * Parcel form has no tags, so the write order consumedNum, branchName, shopName, shopId is itself
 * the format.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class ConsumeShop implements Parcelable, ArchiveDecodable {

  static {
    PaladinResources.record("dee3db853153da96deb8cf0fedf8f468");
  }

  public static final ArchiveFactory<ConsumeShop> DECODER = new ArchiveFactory<ConsumeShop>() {
    @Override
    public ConsumeShop[] createArray(int size) { return new ConsumeShop[size]; }
    @Override
    public ConsumeShop createInstance(int type) {
      if (type == 42179) {
        return new ConsumeShop();
      } else {
        return null;
      }
    }
  };

  public static final Parcelable.Creator<ConsumeShop> CREATOR = new Parcelable.Creator<ConsumeShop>() {
    @Override
    public ConsumeShop createFromParcel(Parcel source) { return new ConsumeShop(source); }
    @Override
    public ConsumeShop[] newArray(int size) { return new ConsumeShop[size]; }
  };

  public int consumedNum;
  public String branchName;
  public String shopName;
  public int shopId;

  @Override
  public void decode(ArchiveDecoder filter) throws ArchiveException {
    // Unknown keys go to skipAny so the loop can reach the next key. The loop ends on the first
    // key that is not positive.
    for (int attr = filter.readMemberHash(); attr > 0; attr = filter.readMemberHash()) {
      switch(attr) {
        case 11651: this.shopName = filter.readString(); break;
        case 31070: this.shopId = filter.readInt(); break;
        case 34843: this.branchName = filter.readString(); break;
        case 56934: this.consumedNum = filter.readInt(); break;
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
    parcel.writeInt(consumedNum);
    parcel.writeString(branchName);
    parcel.writeString(shopName);
    parcel.writeInt(shopId);
  }

  public ConsumeShop() {
  }

  /**
   * Both strings are read between the two ints, exactly as written. Any mismatch in order would
   * shift every later value.
   */
  private ConsumeShop(Parcel source) {
    consumedNum = source.readInt();
    branchName = source.readString();
    shopName = source.readString();
    shopId = source.readInt();
  }

}
