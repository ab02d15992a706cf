/*
 * Pairs an int refreshTime with an array of MerchantBanner, decoded from an Unarchiver stream or
 * carried in an Android Parcel. The nested banners go through MerchantBanner.DECODER when decoding
 * and MerchantBanner.CREATOR when unparceling, so their format follows that class.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MerBannerInfo
  implements Parcelable, Decoding
{
  public static final DecodingFactory<MerBannerInfo> DECODER = new DecodingFactory()
  {
    public MerBannerInfo[] createArray(int paramInt)
    {
      return new MerBannerInfo[paramInt];
    }

    public MerBannerInfo createInstance(int paramInt)
    {
      // Code 50929 is the only one that yields an instance; other codes give null.
      if (paramInt == 50929)
        return new MerBannerInfo();
      return null;
    }
  };
  public static final Parcelable.Creator<MerBannerInfo> CREATOR = new Parcelable.Creator()
  {
    public MerBannerInfo createFromParcel(Parcel paramParcel)
    {
      return new MerBannerInfo(paramParcel);
    }

    public MerBannerInfo[] newArray(int paramInt)
    {
      return new MerBannerInfo[paramInt];
    }
  };
  public MerchantBanner[] banners;
  public int refreshTime;

  static
  {
    b.a("4977eb2b3b8a665641d830bb3bb918a1");
  }

  public MerBannerInfo()
  {
  }

  private MerBannerInfo(Parcel paramParcel)
  {
    // refreshTime is read before the banner array, matching the order in writeToParcel.
    this.refreshTime = paramParcel.readInt();
    this.banners = paramParcel.createTypedArray(MerchantBanner.CREATOR);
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
      // If the stream has no banner member, banners stays null rather than becoming an empty
      // array.
      int memberHash = paramUnarchiver.readMemberHash16();
      if (memberHash <= 0)
        break;
      switch (memberHash)
      {
      default:
        paramUnarchiver.skipAnyObject();
        break;
      case 3217:
        this.refreshTime = paramUnarchiver.readInt();
        break;
      case 45445:
        this.banners = paramUnarchiver.readArray(MerchantBanner.DECODER);
      }
    }
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeInt(this.refreshTime);
    paramParcel.writeTypedArray(this.banners, paramInt);
  }
}
