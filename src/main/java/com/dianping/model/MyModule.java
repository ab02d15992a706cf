/*
 * Holds the data of one module: a nested ShopAccountProfile, two arrays of MyModuleItem, a shop
 * account name and type, and an array of reddot strings. decode fills the fields by hash and
 * delegates nested objects to the DECODER of ShopAccountProfile and MyModuleItem. The Parcel pair
 * writes and reads the six fields in one order, with the profile first and the two item arrays
 * next. Both item arrays use the same element class, so their order is the only thing that tells
 * them apart in a Parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MyModule
  implements Parcelable, Decoding
{
  public static final DecodingFactory<MyModule> DECODER = new DecodingFactory<MyModule>()
  {
    public MyModule[] createArray(int size)
    {
      return new MyModule[size];
    }

    public MyModule createInstance(int type)
    {
      // Only type code 55909 yields an instance; every other code returns null.
      if (type == 55909)
        return new MyModule();
      return null;
    }
  };
  public static final Parcelable.Creator<MyModule> CREATOR;
  public MyModuleItem[] itemList;
  public MyModuleItem[] navigatorList;
  public String[] reddotList;
  public String shopAccountName;
  public ShopAccountProfile shopAccountProfile;
  public int shopAccountType;

  static
  {
    b.a("daf951b195139bbe9006c571d6680f01");
    CREATOR = new Parcelable.Creator<MyModule>()
    {
      public MyModule createFromParcel(Parcel source)
      {
        return new MyModule(source);
      }

      public MyModule[] newArray(int size)
      {
        return new MyModule[size];
      }
    };
  }

  public MyModule()
  {
  }

  private MyModule(Parcel source)
  {
    // The profile is read first because writeToParcel writes it first. readParcelable is given a
    // SingleClassLoader built from ShopAccountProfile.class.
    this.shopAccountProfile = ((ShopAccountProfile)source.readParcelable(new SingleClassLoader(ShopAccountProfile.class)));
    // itemList must be read before navigatorList. Both use MyModuleItem.CREATOR, so swapping the
    // two reads would silently swap the lists.
    this.itemList = source.createTypedArray(MyModuleItem.CREATOR);
    this.navigatorList = source.createTypedArray(MyModuleItem.CREATOR);
    this.shopAccountName = source.readString();
    this.reddotList = source.createStringArray();
    this.shopAccountType = source.readInt();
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
      default:
        decoder.skipAnyObject();
        break;
      case 2167:
        // Hashes 2167 and 21170 both decode MyModuleItem arrays, one into itemList and the other
        // into navigatorList.
        this.itemList = decoder.readArray(MyModuleItem.DECODER);
        break;
      case 21170:
        this.navigatorList = decoder.readArray(MyModuleItem.DECODER);
        break;
      case 40414:
        this.shopAccountType = decoder.readInt();
        break;
      case 19550:
        this.shopAccountProfile = decoder.readObject(ShopAccountProfile.DECODER);
        break;
      case 35502:
        this.shopAccountName = decoder.readString();
        break;
      case 43949:
        // The last case has no break, but it simply leaves the switch.
        this.reddotList = decoder.readStringArray();
      }
    }
    while (true);
  }

  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeParcelable(this.shopAccountProfile, flags);
    // writeTypedArray writes a null array as a null marker, so an absent list comes back as null,
    // not as an empty array.
    dest.writeTypedArray(this.itemList, flags);
    dest.writeTypedArray(this.navigatorList, flags);
    dest.writeString(this.shopAccountName);
    dest.writeStringArray(this.reddotList);
    dest.writeInt(this.shopAccountType);
  }
}
