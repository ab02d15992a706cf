/*
 * Extends Banner with ids, image, url and feedback strings and a boolean flag, readable from an
 * Unarchiver stream or an Android Parcel. MerBannerInfo builds arrays of these through DECODER and
 * CREATOR. decode and the Parcel pair each handle only the fields declared in this class.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MerchantBanner extends Banner
{
  public static final DecodingFactory<MerchantBanner> DECODER = new DecodingFactory()
  {
    public MerchantBanner[] createArray(int paramInt)
    {
      return new MerchantBanner[paramInt];
    }

    public MerchantBanner createInstance(int paramInt)
    {
      // Returns a new banner only for code 3266; any other code gives null.
      if (paramInt == 3266)
        return new MerchantBanner();
      return null;
    }
  };
  public static final Parcelable.Creator<MerchantBanner> CREATOR = new Parcelable.Creator()
  {
    public MerchantBanner createFromParcel(Parcel paramParcel)
    {
      return new MerchantBanner(paramParcel);
    }

    public MerchantBanner[] newArray(int paramInt)
    {
      return new MerchantBanner[paramInt];
    }
  };
  public int activityId;
  public boolean galog;
  public String image;
  public int iD;
  public String feedback;
  public String uniqueID;
  public String url;

  static
  {
    b.a("f055afed66c3114de6d2de4e7bd41324");
  }

  public MerchantBanner()
  {
  }

  private MerchantBanner(Parcel paramParcel)
  {
    this.activityId = paramParcel.readInt();
    // The boolean travels as an int, 1 for true and 0 for false, so any other int read here also
    // becomes false.
    this.galog = paramParcel.readInt() == 1;
    this.uniqueID = paramParcel.readString();
    this.feedback = paramParcel.readString();
    // iD sits between feedback and image in the Parcel, the same slot writeToParcel uses;
    // reordering only one side misreads every later field.
    this.iD = paramParcel.readInt();
    this.image = paramParcel.readString();
    this.url = paramParcel.readString();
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
      // A hash of zero or below ends the loop; members that never appear keep their defaults (0,
      // false or null).
      int memberHash = paramUnarchiver.readMemberHash16();
      if (memberHash <= 0)
        break;
      switch (memberHash)
      {
      default:
        paramUnarchiver.skipAnyObject();
        break;
      case 2331:
        this.iD = paramUnarchiver.readInt();
        break;
      case 47061:
        this.feedback = paramUnarchiver.readString();
        break;
      case 17436:
        this.galog = paramUnarchiver.readBoolean();
        break;
      // This key is the same one MarketingItem uses for its url member.
      case 19790:
        this.url = paramUnarchiver.readString();
        break;
      case 47745:
        this.uniqueID = paramUnarchiver.readString();
        break;
      case 48396:
        this.image = paramUnarchiver.readString();
        break;
      case 41031:
        this.activityId = paramUnarchiver.readInt();
      }
    }
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeInt(this.activityId);
    // Written as 1 or 0 to pair with the == 1 test in the Parcel constructor.
    paramParcel.writeInt(this.galog ? 1 : 0);
    paramParcel.writeString(this.uniqueID);
    paramParcel.writeString(this.feedback);
    paramParcel.writeInt(this.iD);
    paramParcel.writeString(this.image);
    paramParcel.writeString(this.url);
  }
}
