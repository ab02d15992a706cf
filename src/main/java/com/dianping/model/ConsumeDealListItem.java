/*
 * Carries eleven fields describing a deal: ids, counts, two flags and several strings such as
 * name, price and image URL. The fields are decoded from an archive stream or moved through an
 * Android Parcel, and DECODER makes a blank item only for type 53173. decode assigns fields by key
 * in whatever order the stream gives. The Parcel form is strictly positional, so writeToParcel and
 * the private constructor list the fields in one fixed order that differs from decode's key order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class ConsumeDealListItem implements Parcelable, ArchiveDecodable {

  static {
    PaladinResources.record("ca3150da2e7c55563eaa1764e297a283");
  }

  public static final ArchiveFactory<ConsumeDealListItem> DECODER = new ArchiveFactory<ConsumeDealListItem>() {
    @Override
    public ConsumeDealListItem[] createArray(int size) { return new ConsumeDealListItem[size]; }
    @Override
    public ConsumeDealListItem createInstance(int type) {
      if (type == 53173) {
        return new ConsumeDealListItem();
      } else {
        return null;
      }
    }
  };

  public static final Parcelable.Creator<ConsumeDealListItem> CREATOR = new Parcelable.Creator<ConsumeDealListItem>() {
    @Override
    public ConsumeDealListItem createFromParcel(Parcel source) { return new ConsumeDealListItem(source); }
    @Override
    public ConsumeDealListItem[] newArray(int size) { return new ConsumeDealListItem[size]; }
  };

  public int productType;
  public String applyDoc;
  public boolean clickFarming;
  public boolean offLine;
  public String imageUrl;
  public int dealId;
  public int consumedNum;
  public int soldNum;
  public String price;
  public String onlineTime;
  public String dealName;

  @Override
  public void decode(ArchiveDecoder filter) throws ArchiveException {
    // Stops at the first non-positive key. Strings that are not sent stay null, ints stay 0 and
    // booleans stay false, and a key seen twice keeps its last value.
    for (int attr = filter.readMemberHash(); attr > 0; attr = filter.readMemberHash()) {
      switch(attr) {
        case 5801: this.imageUrl = filter.readString(); break;
        case 7029: this.dealName = filter.readString(); break;
        case 7999: this.offLine = filter.readBoolean(); break;
        case 17349: this.clickFarming = filter.readBoolean(); break;
        case 17701: this.applyDoc = filter.readString(); break;
        case 24541: this.soldNum = filter.readInt(); break;
        case 25128: this.productType = filter.readInt(); break;
        case 43274: this.onlineTime = filter.readString(); break;
        case 50613: this.price = filter.readString(); break;
        case 56934: this.consumedNum = filter.readInt(); break;
        case 65281: this.dealId = filter.readInt(); break;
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
    // This order is the parcel format: four ints, two booleans written as 1 or 0, and five
    // strings, interleaved as listed. A new field must be added at the same position in the
    // private constructor.
    parcel.writeInt(productType);
    parcel.writeString(applyDoc);
    parcel.writeInt(clickFarming ? 1 : 0);
    parcel.writeInt(offLine ? 1 : 0);
    parcel.writeString(imageUrl);
    parcel.writeInt(dealId);
    parcel.writeInt(consumedNum);
    parcel.writeInt(soldNum);
    parcel.writeString(price);
    parcel.writeString(onlineTime);
    parcel.writeString(dealName);
  }

  public ConsumeDealListItem() {
  }

  private ConsumeDealListItem(Parcel source) {
    productType = source.readInt();
    applyDoc = source.readString();
    // Only 1 reads back as true, which is what writeToParcel writes for a set flag.
    clickFarming = source.readInt() == 1;
    offLine = source.readInt() == 1;
    imageUrl = source.readString();
    dealId = source.readInt();
    consumedNum = source.readInt();
    soldNum = source.readInt();
    price = source.readString();
    onlineTime = source.readString();
    dealName = source.readString();
  }

}
