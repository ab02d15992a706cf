/*
 * Holds two long values, enableBeginTime and enableEndTime, which are filled either from an
 * Unarchiver stream through decode or from an Android Parcel through CREATOR. DECODER makes the
 * empty object that decode then fills. writeToParcel and the private Parcel constructor must move
 * the fields in the same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MarketSolutionSettingResponse implements Parcelable, Decoding
{
  public static final DecodingFactory<MarketSolutionSettingResponse> DECODER = new DecodingFactory<MarketSolutionSettingResponse>()
  {
    public MarketSolutionSettingResponse[] createArray(int paramInt)
    {
      return new MarketSolutionSettingResponse[paramInt];
    }

    public MarketSolutionSettingResponse createInstance(int paramInt)
    {
      // Only type code 35375 yields an instance; any other code returns null, so a mismatched type
      // produces no object.
      if (paramInt == 35375)
        return new MarketSolutionSettingResponse();
      return null;
    }
  };
  public static final Parcelable.Creator<MarketSolutionSettingResponse> CREATOR = new Parcelable.Creator<MarketSolutionSettingResponse>()
  {
    public MarketSolutionSettingResponse createFromParcel(Parcel paramParcel)
    {
      return new MarketSolutionSettingResponse(paramParcel);
    }

    public MarketSolutionSettingResponse[] newArray(int paramInt)
    {
      return new MarketSolutionSettingResponse[paramInt];
    }
  };
  public long enableBeginTime;
  public long enableEndTime;

  static
  {
    b.a("abc8000e8e9706142e5fe9fd9edbd321");
  }

  public MarketSolutionSettingResponse()
  {
  }

  private MarketSolutionSettingResponse(Parcel paramParcel)
  {
    // Reads enableEndTime before enableBeginTime, matching writeToParcel; swapping the order on
    // one side only would swap the two values.
    this.enableEndTime = paramParcel.readLong();
    this.enableBeginTime = paramParcel.readLong();
  }

  public int describeContents()
  {
    return 0;
  }

  public void decode(Unarchiver paramUnarchiver)
    throws ArchiveException
  {
    // Reads member hashes until one is zero or below; for a stream of 29097, an unknown hash and
    // then 0, it sets enableEndTime, skips the unknown value and stops, leaving enableBeginTime at
    // 0.
    while (true)
    {
      int memberHash = paramUnarchiver.readMemberHash16();
      if (memberHash <= 0)
        break;
      switch (memberHash)
      {
      default:
        paramUnarchiver.skipAnyObject();
        break;
      case 29097:
        this.enableEndTime = paramUnarchiver.readLong();
        break;
      case 63672:
        this.enableBeginTime = paramUnarchiver.readLong();
      }
    }
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeLong(this.enableEndTime);
    paramParcel.writeLong(this.enableBeginTime);
  }
}
