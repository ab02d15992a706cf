/*
 * Carries two int counters, remainPushTimes and finishPushNums, between an Unarchiver stream and
 * an Android Parcel. DECODER creates the blank object that decode fills. CREATOR rebuilds a copy
 * from a Parcel that writeToParcel wrote in the same field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MarketStatisticsResponse
  implements Parcelable, Decoding
{
  public static final DecodingFactory<MarketStatisticsResponse> DECODER = new DecodingFactory()
  {
    public MarketStatisticsResponse[] createArray(int paramInt)
    {
      return new MarketStatisticsResponse[paramInt];
    }

    public MarketStatisticsResponse createInstance(int paramInt)
    {
      // Returns a new object only for code 52888; any other code gives null.
      if (paramInt == 52888)
        return new MarketStatisticsResponse();
      return null;
    }
  };
  public static final Parcelable.Creator<MarketStatisticsResponse> CREATOR = new Parcelable.Creator()
  {
    public MarketStatisticsResponse createFromParcel(Parcel paramParcel)
    {
      return new MarketStatisticsResponse(paramParcel);
    }

    public MarketStatisticsResponse[] newArray(int paramInt)
    {
      return new MarketStatisticsResponse[paramInt];
    }
  };
  public int finishPushNums;
  public int remainPushTimes;

  static
  {
    b.a("b2abe29fa68987cac9f94eb33fc14896");
  }

  public MarketStatisticsResponse()
  {
  }

  private MarketStatisticsResponse(Parcel paramParcel)
  {
    // The order must match writeToParcel: remainPushTimes first, then finishPushNums.
    this.remainPushTimes = paramParcel.readInt();
    this.finishPushNums = paramParcel.readInt();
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
      // A hash of zero or less ends the member list; a counter whose hash never appears keeps its
      // default of 0.
      int memberHash = paramUnarchiver.readMemberHash16();
      if (memberHash <= 0)
        break;
      switch (memberHash)
      {
      default:
        // Skipping an unrecognised member consumes its value, so the next readMemberHash16 starts
        // at the following key instead of inside the skipped data.
        paramUnarchiver.skipAnyObject();
        break;
      case 30751:
        this.remainPushTimes = paramUnarchiver.readInt();
        break;
      case 6329:
        this.finishPushNums = paramUnarchiver.readInt();
      }
    }
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeInt(this.remainPushTimes);
    paramParcel.writeInt(this.finishPushNums);
  }
}
