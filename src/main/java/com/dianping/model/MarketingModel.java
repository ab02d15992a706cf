/*
 * Groups a title name, a title url and an array of MarketingItem entries, and moves them through
 * an Unarchiver stream or an Android Parcel. Decoding hands the nested entries to
 * MarketingItem.DECODER. Parceling writes the array through each item's own writeToParcel and
 * rebuilds it with MarketingItem.CREATOR, so the item layout is part of this model's layout.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MarketingModel
  implements Parcelable, Decoding
{
  public static final DecodingFactory<MarketingModel> DECODER = new DecodingFactory()
  {
    public MarketingModel[] createArray(int paramInt)
    {
      return new MarketingModel[paramInt];
    }

    public MarketingModel createInstance(int paramInt)
    {
      // Only code 58949 yields a model; any other code gives null.
      if (paramInt == 58949)
        return new MarketingModel();
      return null;
    }
  };
  public static final Parcelable.Creator<MarketingModel> CREATOR = new Parcelable.Creator()
  {
    public MarketingModel createFromParcel(Parcel paramParcel)
    {
      return new MarketingModel(paramParcel);
    }

    public MarketingModel[] newArray(int paramInt)
    {
      return new MarketingModel[paramInt];
    }
  };
  public MarketingItem[] marketingItems;
  public String marketingTitleName;
  public String marketingTitleUrl;

  static
  {
    b.a("fd1c546523933aa8d3b4735f688436ae");
  }

  public MarketingModel()
  {
  }

  private MarketingModel(Parcel paramParcel)
  {
    // The typed array is read first, then marketingTitleUrl and then marketingTitleName, mirroring
    // writeToParcel; a null array is written as a marker and comes back as null.
    this.marketingItems = paramParcel.createTypedArray(MarketingItem.CREATOR);
    this.marketingTitleUrl = paramParcel.readString();
    this.marketingTitleName = paramParcel.readString();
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
      int memberHash = paramUnarchiver.readMemberHash16();
      if (memberHash <= 0)
        break;
      switch (memberHash)
      {
      default:
        paramUnarchiver.skipAnyObject();
        break;
      case 1029:
        this.marketingTitleName = paramUnarchiver.readString();
        break;
      case 54819:
        this.marketingTitleUrl = paramUnarchiver.readString();
        break;
      case 62218:
        // Passes MarketingItem.DECODER so the unarchiver can create the nested elements of the
        // array.
        this.marketingItems = paramUnarchiver.readArray(MarketingItem.DECODER);
      }
    }
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    // The same flags are forwarded, so each item's writeToParcel receives them too.
    paramParcel.writeTypedArray(this.marketingItems, paramInt);
    paramParcel.writeString(this.marketingTitleUrl);
    paramParcel.writeString(this.marketingTitleName);
  }
}
