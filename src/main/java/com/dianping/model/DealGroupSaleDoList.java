/*
 * Carries one page of DealGroupSaleDo entries together with paging state (nextStartIndex, isEnd),
 * and can be decoded from an Unarchiver stream or copied through a Parcel. decode hands each
 * element to DealGroupSaleDo.DECODER. The Parcel path relies on DealGroupSaleDo's own
 * writeToParcel and CREATOR for each element. A change to the element format therefore affects
 * this class without any edit here.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealGroupSaleDoList implements Parcelable, Decoding {
  static {
    b.a("dfbee756a6d381042435de413b2c8584");
  }

  /** Use this factory to decode a DealGroupSaleDoList, or a DealGroupSaleDoList implemented Decoding interface.
   * A total of 3 fields. */
  public static final DecodingFactory<DealGroupSaleDoList> DECODER = new DecodingFactory<DealGroupSaleDoList>() {
    @Override
    public DealGroupSaleDoList[] createArray(int size){ return new DealGroupSaleDoList[size]; }
    @Override
    public DealGroupSaleDoList createInstance(int index){
      // Only index 0xA69C produces an instance; every other index returns null.
      switch(index){
        case 0xA69C:{
          return new DealGroupSaleDoList();
        }
      }
      return null;
    }
  };
  
  /** Use this creator to create a DealGroupSaleDoList from a Parcel. */
  public static final Parcelable.Creator<DealGroupSaleDoList> CREATOR = new Parcelable.Creator<DealGroupSaleDoList>() {
    @Override
    public DealGroupSaleDoList createFromParcel(Parcel source) {
        return new DealGroupSaleDoList(source);
    }

    @Override
    public DealGroupSaleDoList[] newArray(int size) {
        return new DealGroupSaleDoList[size];
    }
  };

  public DealGroupSaleDo[] list;
  public int nextStartIndex;
  public boolean isEnd;

  @Override
  public void decode(Unarchiver unarchiver) throws ArchiveException {
    while (true) {
      int key = unarchiver.readMemberHash16();
      if (key <= 0)
        break;
      switch (key) {
        case 0x249A:
          // The element DECODER is passed in so that each entry of the nested array is decoded as
          // a DealGroupSaleDo.
          list = unarchiver.readArray(DealGroupSaleDo.DECODER);
          break;
        case 0x5703:
          nextStartIndex = unarchiver.readInt();
          break;
        case 0x0F0B:
          isEnd = unarchiver.readBoolean();
          break;
        // Skipping an unrecognised value keeps the stream aligned on the next key.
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
    // The boolean is stored as an int: true writes 1 and false writes 0. The constructor treats
    // only 1 as true.
    dest.writeInt(isEnd ? 1 : 0);
    dest.writeInt(nextStartIndex);
    // writeTypedArray forwards cardFlags to each element and records a null list, so that
    // createTypedArray gives back null.
    dest.writeTypedArray(list, cardFlags);
  }

  /** Constructor for DECODER. */
  public DealGroupSaleDoList() {
  }

  /** Constructor for CREATOR. */
  private DealGroupSaleDoList(Parcel source) {
    // Reads isEnd, then nextStartIndex, then the list, which is the order writeToParcel writes
    // them.
    isEnd = source.readInt() == 1;
    nextStartIndex = source.readInt();
    list = source.createTypedArray(DealGroupSaleDo.CREATOR);
  }
}
