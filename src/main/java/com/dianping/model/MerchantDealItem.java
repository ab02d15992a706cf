/*
 * Holds one deal listing: status and id ints, name, price and image strings, a delay flag and
 * three long date values, filled from an Unarchiver stream or an Android Parcel. decode reads the
 * three dates through readDate into long fields, and those longs then pass through the Parcel
 * unchanged. writeToParcel and the private constructor share one fixed field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MerchantDealItem
  implements Parcelable, Decoding
{
  public static final DecodingFactory<MerchantDealItem> DECODER = new DecodingFactory()
  {
    public MerchantDealItem[] createArray(int paramInt)
    {
      return new MerchantDealItem[paramInt];
    }

    public MerchantDealItem createInstance(int paramInt)
    {
      // Only code 3620 yields an item; other codes return null.
      if (paramInt == 3620)
        return new MerchantDealItem();
      return null;
    }
  };
  public static final Parcelable.Creator<MerchantDealItem> CREATOR = new Parcelable.Creator()
  {
    public MerchantDealItem createFromParcel(Parcel paramParcel)
    {
      return new MerchantDealItem(paramParcel);
    }

    public MerchantDealItem[] newArray(int paramInt)
    {
      return new MerchantDealItem[paramInt];
    }
  };
  public int approveStatus;
  public String dealName;
  public int dealGroupId;
  public String imageUrl;
  public boolean isDelay;
  public int processId;
  public int publishStatus;
  public long receiptEndDate;
  public String retailPrice;
  public long saleBeginDate;
  public long saleEndDate;

  static
  {
    b.a("6c8c4a6231a19436354f23defbb41b80");
  }

  public MerchantDealItem()
  {
  }

  private MerchantDealItem(Parcel paramParcel)
  {
    // Reads approveStatus, processId, retailPrice, imageUrl, saleBeginDate, publishStatus,
    // isDelay, dealGroupId, receiptEndDate, saleEndDate and dealName in that order; this must
    // match writeToParcel exactly, because the Parcel holds values without field names.
    this.approveStatus = paramParcel.readInt();
    this.processId = paramParcel.readInt();
    this.retailPrice = paramParcel.readString();
    this.imageUrl = paramParcel.readString();
    this.saleBeginDate = paramParcel.readLong();
    this.publishStatus = paramParcel.readInt();
    // isDelay is stored as an int, and only 1 reads back as true.
    this.isDelay = paramParcel.readInt() == 1;
    this.dealGroupId = paramParcel.readInt();
    this.receiptEndDate = paramParcel.readLong();
    this.saleEndDate = paramParcel.readLong();
    this.dealName = paramParcel.readString();
  }

  public int describeContents()
  {
    return 0;
  }

  public void decode(Unarchiver paramUnarchiver)
    throws ArchiveException
  {
    while (true)
    {
      // Dates absent from the stream stay 0, and isDelay stays false.
      int memberHash = paramUnarchiver.readMemberHash16();
      if (memberHash <= 0)
        break;
      switch (memberHash)
      {
      default:
        paramUnarchiver.skipAnyObject();
        break;
      case 5801:
        this.imageUrl = paramUnarchiver.readString();
        break;
      case 20987:
        this.processId = paramUnarchiver.readInt();
        break;
      case 9096:
        this.isDelay = paramUnarchiver.readBoolean();
        break;
      case 59624:
        // The three date members use readDate rather than readLong, so they are read in the
        // unarchiver's date form and kept as longs.
        this.saleBeginDate = paramUnarchiver.readDate();
        break;
      case 44291:
        this.retailPrice = paramUnarchiver.readString();
        break;
      case 63809:
        this.approveStatus = paramUnarchiver.readInt();
        break;
      case 58975:
        this.publishStatus = paramUnarchiver.readInt();
        break;
      case 28306:
        this.dealGroupId = paramUnarchiver.readInt();
        break;
      case 55767:
        this.receiptEndDate = paramUnarchiver.readDate();
        break;
      case 39633:
        this.saleEndDate = paramUnarchiver.readDate();
        break;
      case 7029:
        this.dealName = paramUnarchiver.readString();
      }
    }
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeInt(this.approveStatus);
    paramParcel.writeInt(this.processId);
    paramParcel.writeString(this.retailPrice);
    paramParcel.writeString(this.imageUrl);
    paramParcel.writeLong(this.saleBeginDate);
    paramParcel.writeInt(this.publishStatus);
    // The flag is written as 1 or 0 to pair with the == 1 test in the Parcel constructor.
    paramParcel.writeInt(this.isDelay ? 1 : 0);
    paramParcel.writeInt(this.dealGroupId);
    // receiptEndDate and saleEndDate follow dealGroupId as two longs, in the same order the
    // constructor reads them back.
    paramParcel.writeLong(this.receiptEndDate);
    paramParcel.writeLong(this.saleEndDate);
    paramParcel.writeString(this.dealName);
  }
}
