/*
 * Holds receipt counts for a deal, the receipt ids as an int array, and a nested MPSimpleDealInfo.
 * decode fills them from an Unarchiver stream, or the private constructor fills them from a
 * Parcel. The nested object is decoded through MPSimpleDealInfo.DECODER and parceled with
 * writeParcelable, so that class handles its own format. writeToParcel and the Parcel constructor
 * rely on the same four-step order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealReceiptInfo implements Parcelable, Decoding {
  static {
    b.a("669f4eeb92faebd3a7b50fd8af8ab93b");
  }

  /** Use this factory to decode a DealReceiptInfo, or a DealReceiptInfo implemented Decoding interface.
   * A total of 4 fields. */
  public static final DecodingFactory<DealReceiptInfo> DECODER = new DecodingFactory<DealReceiptInfo>() {
    @Override
    public DealReceiptInfo[] createArray(int size){ return new DealReceiptInfo[size]; }
    @Override
    public DealReceiptInfo createInstance(int index){
      // Builds an empty instance only for index 0x6321, and returns null otherwise.
      switch(index){
        case 0x6321:{
          return new DealReceiptInfo();
        }
      }
      return null;
    }
  };
  
  /** Use this creator to create a DealReceiptInfo from a Parcel. */
  public static final Parcelable.Creator<DealReceiptInfo> CREATOR = new Parcelable.Creator<DealReceiptInfo>() {
    @Override
    public DealReceiptInfo createFromParcel(Parcel source) {
        return new DealReceiptInfo(source);
    }

    @Override
    public DealReceiptInfo[] newArray(int size) {
        return new DealReceiptInfo[size];
    }
  };

  public int verifyReceiptCount;
  public int totalReceiptCount;
  public int[] receiptIdList;
  public MPSimpleDealInfo simpleDealInfo;

  @Override
  public void decode(Unarchiver unarchiver) throws ArchiveException {
    while (true) {
      int key = unarchiver.readMemberHash16();
      if (key <= 0)
        break;
      switch (key) {
        case 0xA64A:
          verifyReceiptCount = unarchiver.readInt();
          break;
        case 0xD2D7:
          totalReceiptCount = unarchiver.readInt();
          break;
        case 0x1109:
          // readIntArray fills all the ids in one call; if the key is absent, receiptIdList stays
          // null.
          receiptIdList = unarchiver.readIntArray();
          break;
        case 0x66BF:
          // The nested object is decoded through its own factory, and afterwards the loop
          // continues with this object's next key.
          simpleDealInfo = unarchiver.readObject(MPSimpleDealInfo.DECODER);
          break;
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
    dest.writeInt(verifyReceiptCount);
    dest.writeInt(totalReceiptCount);
    // writeIntArray and createIntArray handle a null array, so a missing id list comes back null
    // and not empty.
    dest.writeIntArray(receiptIdList);
    // writeParcelable records the object's class along with its data, which is why the read side
    // must supply a class loader.
    dest.writeParcelable(simpleDealInfo, cardFlags);
  }

  /** Constructor for DECODER. */
  public DealReceiptInfo() {
  }

  /** Constructor for CREATOR. */
  private DealReceiptInfo(Parcel source) {
    verifyReceiptCount = source.readInt();
    totalReceiptCount = source.readInt();
    receiptIdList = source.createIntArray();
    // readParcelable uses the supplied loader to find the recorded class. The result is cast to
    // MPSimpleDealInfo and is null if null was written.
    simpleDealInfo = (MPSimpleDealInfo) source.readParcelable(new SingleClassLoader(MPSimpleDealInfo.class));
  }
}
