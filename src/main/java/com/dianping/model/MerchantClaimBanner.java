/*
 * Describes a claim banner with two int codes, qualificationStatus and type, and five strings for
 * urls, an element id and progress text. Instances come either from DECODER, which creates a blank
 * object for decode to fill from an Unarchiver stream, or from CREATOR, which reads a Parcel in
 * the order that writeToParcel uses.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MerchantClaimBanner
  implements Parcelable, Decoding
{
  public static final DecodingFactory<MerchantClaimBanner> DECODER = new DecodingFactory()
  {
    public MerchantClaimBanner[] createArray(int paramInt)
    {
      return new MerchantClaimBanner[paramInt];
    }

    public MerchantClaimBanner createInstance(int paramInt)
    {
      // Only code 17317 yields an instance; other codes return null.
      if (paramInt == 17317)
        return new MerchantClaimBanner();
      return null;
    }
  };
  public static final Parcelable.Creator<MerchantClaimBanner> CREATOR = new Parcelable.Creator()
  {
    public MerchantClaimBanner createFromParcel(Parcel paramParcel)
    {
      return new MerchantClaimBanner(paramParcel);
    }

    public MerchantClaimBanner[] newArray(int paramInt)
    {
      return new MerchantClaimBanner[paramInt];
    }
  };
  public String actionUrl;
  public String bannerUrl;
  public String elementId;
  public int qualificationStatus;
  public String progressContent;
  public String progressTitle;
  public int type;

  static
  {
    b.a("2797a40b5f1a18f9c328795a034983cf");
  }

  public MerchantClaimBanner()
  {
  }

  private MerchantClaimBanner(Parcel paramParcel)
  {
    // The order is qualificationStatus, bannerUrl, type, elementId, progressTitle,
    // progressContent, actionUrl, with ints and strings interleaved; this constructor and
    // writeToParcel must both keep exactly that sequence.
    this.qualificationStatus = paramParcel.readInt();
    this.bannerUrl = paramParcel.readString();
    this.type = paramParcel.readInt();
    this.elementId = paramParcel.readString();
    this.progressTitle = paramParcel.readString();
    this.progressContent = paramParcel.readString();
    this.actionUrl = paramParcel.readString();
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
      // A repeated hash overwrites the field, so the last value in the stream wins.
      int memberHash = paramUnarchiver.readMemberHash16();
      if (memberHash <= 0)
        break;
      switch (memberHash)
      {
      default:
        // Unknown members are skipped whole, which lets the stream carry extra members that this
        // class does not declare.
        paramUnarchiver.skipAnyObject();
        break;
      case 8877:
        this.qualificationStatus = paramUnarchiver.readInt();
        break;
      case 882:
        this.type = paramUnarchiver.readInt();
        break;
      case 40158:
        this.bannerUrl = paramUnarchiver.readString();
        break;
      case 4382:
        this.elementId = paramUnarchiver.readString();
        break;
      case 14458:
        this.actionUrl = paramUnarchiver.readString();
        break;
      case 43397:
        this.progressTitle = paramUnarchiver.readString();
        break;
      case 55592:
        this.progressContent = paramUnarchiver.readString();
      }
    }
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    // Each writeInt and writeString must be read back with the matching readInt or readString in
    // the same position, or the Parcel position drifts.
    paramParcel.writeInt(this.qualificationStatus);
    paramParcel.writeString(this.bannerUrl);
    paramParcel.writeInt(this.type);
    paramParcel.writeString(this.elementId);
    paramParcel.writeString(this.progressTitle);
    paramParcel.writeString(this.progressContent);
    paramParcel.writeString(this.actionUrl);
  }
}
