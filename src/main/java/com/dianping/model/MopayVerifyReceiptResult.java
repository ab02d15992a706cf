/*
 * Holds the result of a receipt verification: a success flag, a message, a serial number, an edper
 * string and a nested MOPayConsumeOrder. decode fills the fields by hash and hands the nested
 * order to MOPayConsumeOrder.DECODER. writeToParcel and the private Parcel constructor move the
 * five fields in one order, with the nested order going first through writeParcelable and
 * readParcelable.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MopayVerifyReceiptResult
  implements Parcelable, Decoding
{
  public static final DecodingFactory<MopayVerifyReceiptResult> DECODER = new DecodingFactory<MopayVerifyReceiptResult>()
  {
    public MopayVerifyReceiptResult[] createArray(int size)
    {
      return new MopayVerifyReceiptResult[size];
    }

    public MopayVerifyReceiptResult createInstance(int type)
    {
      // Only type code 11120 yields an instance; every other code returns null.
      if (type == 11120)
        return new MopayVerifyReceiptResult();
      return null;
    }
  };
  public static final Parcelable.Creator<MopayVerifyReceiptResult> CREATOR;
  public String edper;
  public MOPayConsumeOrder mopayConsumeOrder;
  public String serialNumber;
  public String verifyMsg;
  public boolean verifySuccess;

  static
  {
    b.a("fbdc806a6018cdcc60469f239f549d95");
    CREATOR = new Parcelable.Creator<MopayVerifyReceiptResult>()
    {
      public MopayVerifyReceiptResult createFromParcel(Parcel source)
      {
        return new MopayVerifyReceiptResult(source);
      }

      public MopayVerifyReceiptResult[] newArray(int size)
      {
        return new MopayVerifyReceiptResult[size];
      }
    };
  }

  public MopayVerifyReceiptResult()
  {
  }

  private MopayVerifyReceiptResult(Parcel source)
  {
    // The order is read first because writeToParcel writes it first. readParcelable is given a
    // SingleClassLoader built from MOPayConsumeOrder.class.
    this.mopayConsumeOrder = ((MOPayConsumeOrder)source.readParcelable(new SingleClassLoader(MOPayConsumeOrder.class)));
    this.verifyMsg = source.readString();
    // Only the exact int 1 restores true.
    this.verifySuccess = source.readInt() == 1;
    this.serialNumber = source.readString();
    this.edper = source.readString();
  }

  public int describeContents()
  {
    return 0;
  }

  public void decode(Unarchiver decoder)
    throws ArchiveException
  {
    int hash;
    do
    {
      hash = decoder.readMemberHash16();
      if (hash <= 0)
        return;
      switch (hash)
      {
      // Listing default first does not change matching: it still runs only for hashes that no case
      // names. The last case has no break, but it simply leaves the switch.
      default:
        decoder.skipAnyObject();
        break;
      case 56500:
        this.serialNumber = decoder.readString();
        break;
      case 30725:
        this.edper = decoder.readString();
        break;
      case 31899:
        this.verifySuccess = decoder.readBoolean();
        break;
      case 29537:
        // The nested object is created through MOPayConsumeOrder.DECODER.
        this.mopayConsumeOrder = decoder.readObject(MOPayConsumeOrder.DECODER);
        break;
      case 55924:
        this.verifyMsg = decoder.readString();
      }
    }
    while (true);
  }

  public void writeToParcel(Parcel dest, int flags)
  {
    // writeParcelable stores the object's class name ahead of its data. A null order is written as
    // a null marker and reads back as null.
    dest.writeParcelable(this.mopayConsumeOrder, flags);
    dest.writeString(this.verifyMsg);
    dest.writeInt(this.verifySuccess ? 1 : 0);
    dest.writeString(this.serialNumber);
    dest.writeString(this.edper);
  }
}
