/*
 * Holds the sale figures of one deal group and moves them between two formats. decode fills the
 * fields from an Unarchiver stream that is keyed by 16-bit member hashes. writeToParcel and the
 * private Parcel constructor copy the same fields through an Android Parcel. DECODER supplies an
 * empty instance for decode to fill, and CREATOR rebuilds an instance from a Parcel. A Parcel
 * stores values without names, so the write and read sequences must list the same fields in the
 * same order with the same types.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealGroupSaleDo implements Parcelable, Decoding {
  static {
    b.a("8c69167216057cc0d733dd7631c1fa31");
  }

  /** Use this factory to decode a DealGroupSaleDo, or a DealGroupSaleDo implemented Decoding interface.
   * A total of 10 fields. */
  public static final DecodingFactory<DealGroupSaleDo> DECODER = new DecodingFactory<DealGroupSaleDo>() {
    @Override public DealGroupSaleDo[] createArray(int size){ return new DealGroupSaleDo[size]; }
    // Returns a new empty instance only for index 0x6A98; any other index yields null.
    @Override public DealGroupSaleDo createInstance(int index){
      if (index == 0x6A98){
      return new DealGroupSaleDo();
      }
      return null;
    }
  };

  /** Use this creator to create a DealGroupSaleDo from a Parcel. */
  public static final Parcelable.Creator<DealGroupSaleDo> CREATOR = new Parcelable.Creator<DealGroupSaleDo>() {
    @Override public DealGroupSaleDo createFromParcel(Parcel in) {
      return new DealGroupSaleDo(in);
    }
    @Override public DealGroupSaleDo[] newArray(int size) {
      return new DealGroupSaleDo[size];
    }
  };
  
  public int dealGroupId;
  public String dealGroupName;
  public String discountInfo;
  public int isOnline;
  public int onlineDays;
  public String price;
  public int totalScanQuantity;
  public int type;
  public String totalConsumeAmount;
  public String consumeAmount;
  
/* (non-Javadoc)
   * @see com.dianping.archive.Decoding#decode(com.dianping.archive.Unarchiver)
   */
  @Override public void decode(Unarchiver in) throws ArchiveException {
    while(true){
      // Keys are read one at a time until one is zero or negative. For example, keys 0x0372,
      // 0x6E92 and then 0 set type and dealGroupId, and every other field keeps its prior value (0
      // or null on a new instance).
      int key = in.readMemberHash16();
      if(key <= 0) break;
      switch(key){
        case 0x0372:
          type = in.readInt();
          break;
        case 0x3327:
          discountInfo = in.readString();
          break;
        case 0xC5B5:
          price = in.readString();
          break;
        case 0xE38F:
          isOnline = in.readInt();
          break;
        case 0xCB89:
          onlineDays = in.readInt();
          break;
        case 0x2A2C:
          totalScanQuantity = in.readInt();
          break;
        case 0x1BB1:
          totalConsumeAmount = in.readString();
          break;
        case 0xB0FB:
          consumeAmount = in.readString();
          break;
        case 0xE6EC:
          dealGroupName = in.readString();
          break;
        case 0x6E92:
          dealGroupId = in.readInt();
          break;
        // skipAnyObject still consumes the value under an unknown key, so the next
        // readMemberHash16 starts at the following key and not inside that value.
        default:in.skipAnyObject();break;
      }
    }
  }
  
  /** Implemented from Parcelable */
  public int describeContents(){return 0;}
  
  /* (non-Javadoc) 
   * @see android.os.Parcelable#writeToParcel(Parcel, int) 
   */
  public void writeToParcel(Parcel out, int flags){
    // Writes in a fixed order that differs from the declaration order. The Parcel constructor
    // reads the same sequence, so adding or moving a field means changing both places in step. A
    // null string comes back as null through writeString and readString.
    out.writeInt(type);
    out.writeString(discountInfo);
    out.writeString(price);
    out.writeInt(isOnline);
    out.writeInt(onlineDays);
    out.writeInt(totalScanQuantity);
    out.writeString(totalConsumeAmount);
    out.writeString(consumeAmount);
    out.writeString(dealGroupName);
    out.writeInt(dealGroupId);
  }
  
  /** Constructor for DECODER. */
  public DealGroupSaleDo(){}
  
  /** Constructor for CREATOR. */
  private DealGroupSaleDo(Parcel in){
    // Must mirror writeToParcel exactly, because reading a string where an int was written shifts
    // every later value.
    type = in.readInt();
    discountInfo = in.readString();
    price = in.readString();
    isOnline = in.readInt();
    onlineDays = in.readInt();
    totalScanQuantity = in.readInt();
    totalConsumeAmount = in.readString();
    consumeAmount = in.readString();
    dealGroupName = in.readString();
    dealGroupId = in.readInt();
  }
}
