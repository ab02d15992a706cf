/*
 * Describes one marketing entry as two int codes and seven strings, decoded from an Unarchiver
 * stream or passed through an Android Parcel. MarketingModel reads arrays of these through DECODER
 * and CREATOR, so changing the hash keys or the Parcel layout here also changes how that outer
 * model loads. decode fills whichever fields appear in the stream, while writeToParcel and the
 * private Parcel constructor share one fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MarketingItem
  implements Parcelable, Decoding
{
  public static final DecodingFactory<MarketingItem> DECODER = new DecodingFactory()
  {
    public MarketingItem[] createArray(int paramInt)
    {
      return new MarketingItem[paramInt];
    }

    public MarketingItem createInstance(int paramInt)
    {
      // Code 29445 is the only one that produces an item; any other code returns null.
      if (paramInt == 29445)
        return new MarketingItem();
      return null;
    }
  };
  public static final Parcelable.Creator<MarketingItem> CREATOR = new Parcelable.Creator()
  {
    public MarketingItem createFromParcel(Parcel paramParcel)
    {
      return new MarketingItem(paramParcel);
    }

    public MarketingItem[] newArray(int paramInt)
    {
      return new MarketingItem[paramInt];
    }
  };
  public int modelType;
  public String showContent;
  public int showType;
  public String subTitle;
  public String title;
  public String unit;
  public String url;
  public String urlName;
  public String mainTitle;

  static
  {
    b.a("352d39f4358f05a0c7c5f630447321a9");
  }

  public MarketingItem()
  {
  }

  private MarketingItem(Parcel paramParcel)
  {
    // The Parcel order is modelType, mainTitle, urlName, url, showType, unit, showContent,
    // subTitle, title, which differs from the field declarations. A new field must go into the
    // same slot in both this constructor and writeToParcel, or every later read shifts.
    this.modelType = paramParcel.readInt();
    // Null strings survive the round trip, because Parcel.writeString records a null and
    // readString returns it.
    this.mainTitle = paramParcel.readString();
    this.urlName = paramParcel.readString();
    this.url = paramParcel.readString();
    this.showType = paramParcel.readInt();
    this.unit = paramParcel.readString();
    this.showContent = paramParcel.readString();
    this.subTitle = paramParcel.readString();
    this.title = paramParcel.readString();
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
      // Members may arrive in any order and in any subset; each known hash overwrites its field,
      // and the others keep their earlier value: null for strings, 0 for ints.
      int memberHash = paramUnarchiver.readMemberHash16();
      if (memberHash <= 0)
        break;
      switch (memberHash)
      {
      default:
        paramUnarchiver.skipAnyObject();
        break;
      case 18270:
        this.subTitle = paramUnarchiver.readString();
        break;
      case 36900:
        this.mainTitle = paramUnarchiver.readString();
        break;
      case 14057:
        this.title = paramUnarchiver.readString();
        break;
      case 42346:
        this.urlName = paramUnarchiver.readString();
        break;
      case 19790:
        this.url = paramUnarchiver.readString();
        break;
      case 37983:
        this.showType = paramUnarchiver.readInt();
        break;
      case 19852:
        this.unit = paramUnarchiver.readString();
        break;
      case 479:
        this.showContent = paramUnarchiver.readString();
        break;
      case 40569:
        // The last case needs no break, since control leaves the switch here anyway.
        this.modelType = paramUnarchiver.readInt();
      }
    }
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeInt(this.modelType);
    paramParcel.writeString(this.mainTitle);
    paramParcel.writeString(this.urlName);
    paramParcel.writeString(this.url);
    paramParcel.writeInt(this.showType);
    paramParcel.writeString(this.unit);
    paramParcel.writeString(this.showContent);
    paramParcel.writeString(this.subTitle);
    paramParcel.writeString(this.title);
  }
}
