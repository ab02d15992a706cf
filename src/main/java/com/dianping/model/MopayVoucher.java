/*
 * Holds one voucher: a title, a denomination, a verifyInfo string, a detailUrl, an array of coupon
 * codes and a coupon count. decode fills the fields from hash-tagged archive members until it
 * meets a non-positive hash, skipping unknown members. writeToParcel and the private Parcel
 * constructor move the same six fields in one fixed order. couponCount and the length of
 * couponCode are stored separately, and nothing here keeps them equal.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MopayVoucher
  implements Parcelable, Decoding
{
  public static final DecodingFactory<MopayVoucher> DECODER = new DecodingFactory<MopayVoucher>()
  {
    public MopayVoucher[] createArray(int size)
    {
      return new MopayVoucher[size];
    }

    public MopayVoucher createInstance(int type)
    {
      // Only type code 47199 yields an instance; every other code returns null.
      if (type == 47199)
        return new MopayVoucher();
      return null;
    }
  };
  public static final Parcelable.Creator<MopayVoucher> CREATOR;
  public String[] couponCode;
  public int couponCount;
  public String denomination;
  public String detailUrl;
  public String title;
  public String verifyInfo;

  static
  {
    b.a("eaa3aae45c5fcd18b2efd956d6fece5b");
    CREATOR = new Parcelable.Creator<MopayVoucher>()
    {
      public MopayVoucher createFromParcel(Parcel source)
      {
        return new MopayVoucher(source);
      }

      public MopayVoucher[] newArray(int size)
      {
        return new MopayVoucher[size];
      }
    };
  }

  public MopayVoucher()
  {
  }

  private MopayVoucher(Parcel source)
  {
    this.verifyInfo = source.readString();
    this.detailUrl = source.readString();
    // createStringArray returns null when writeToParcel wrote a null couponCode, so readers must
    // allow for a null array.
    this.couponCode = source.createStringArray();
    this.couponCount = source.readInt();
    this.title = source.readString();
    // This read order must match the write order in writeToParcel line for line.
    this.denomination = source.readString();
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
      // Default runs only for hashes not named by a case. Its position first in the switch does
      // not affect matching.
      default:
        decoder.skipAnyObject();
        break;
      case 25053:
        this.verifyInfo = decoder.readString();
        break;
      case 9961:
        this.detailUrl = decoder.readString();
        break;
      case 51315:
        this.couponCode = decoder.readStringArray();
        break;
      case 20784:
        this.denomination = decoder.readString();
        break;
      case 36995:
        this.couponCount = decoder.readInt();
        break;
      case 14057:
        this.title = decoder.readString();
      }
    }
    while (true);
  }

  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeString(this.verifyInfo);
    dest.writeString(this.detailUrl);
    // writeStringArray writes the length and then each string, so the array round-trips whole,
    // including null entries.
    dest.writeStringArray(this.couponCode);
    dest.writeInt(this.couponCount);
    dest.writeString(this.title);
    dest.writeString(this.denomination);
  }
}
