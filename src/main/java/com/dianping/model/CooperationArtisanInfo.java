/*
 * Holds display data for one artisan: a detail link, three price strings, a phone number, an
 * avatar, a name and two counts. decode fills it from the archive stream, and the private
 * constructor fills it from a Parcel. Prices are kept as the strings received, with no parsing
 * here. The switch in decode maps each member key to one field, and the parcel methods follow the
 * field declaration order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class CooperationArtisanInfo implements Parcelable, Decoding {

  static {
    b.a("8d9a39582daad1c0e0bf466b96adb6a6");
  }

  public static final DecodingFactory<CooperationArtisanInfo> DECODER = new DecodingFactory<CooperationArtisanInfo>() {

    @Override
    public CooperationArtisanInfo[] createArray(int size) {
      return new CooperationArtisanInfo[size];
    }

    @Override
    public CooperationArtisanInfo createInstance(int type) {
      // This type code alone yields a new instance; any other code gets null.
      if (type == 4477) {
        return new CooperationArtisanInfo();
      }
      return null;
    }

  };

  public static final Parcelable.Creator<CooperationArtisanInfo> CREATOR = new Parcelable.Creator<CooperationArtisanInfo>() {

    @Override
    public CooperationArtisanInfo createFromParcel(Parcel in) {
      return new CooperationArtisanInfo(in);
    }

    @Override
    public CooperationArtisanInfo[] newArray(int size) {
      return new CooperationArtisanInfo[size];
    }

  };

  /**
   * 手艺人详情地址
   */
  public String artisanDetailUrl;

  /**
   * 成交价格
   */
  public String dealPrice;

  /**
   * 门市价
   */
  public String merchantPrice;

  /**
   * 手艺人服务价格
   */
  public String artisanPrice;

  /**
   * 手艺人手机号
   */
  public String mobilePhone;

  /**
   * 接单数
   */
  public int receiveOrderCount;

  /**
   * 手艺人头像
   */
  public String avatar;

  /**
   * 手艺人姓名
   */
  public String artisanName;

  /**
   * 作品数
   */
  public int worksCount;

  @Override
  public void decode(Unarchiver decoder) throws ArchiveException {
    while (true) {
      int seq = decoder.readMemberHash16();
      // A key of zero or below ends the member list. Fields never sent keep null or 0.
      if (seq <= 0) {
        break;
      }
      // Case order does not matter. Each key assigns exactly one field, and a key seen twice keeps
      // the last value read.
      switch (seq) {
        case 14898:
          this.artisanDetailUrl = decoder.readString();
          break;
        case 60981:
          this.dealPrice = decoder.readString();
          break;
        case 44568:
          this.merchantPrice = decoder.readString();
          break;
        case 59599:
          this.artisanPrice = decoder.readString();
          break;
        case 28046:
          this.mobilePhone = decoder.readString();
          break;
        case 47105:
          this.receiveOrderCount = decoder.readInt();
          break;
        case 55534:
          this.avatar = decoder.readString();
          break;
        case 57612:
          this.artisanName = decoder.readString();
          break;
        case 30601:
          this.worksCount = decoder.readInt();
          break;
        default:
          // Unmatched keys are skipped so decoding continues past members this class does not
          // know.
          decoder.skipAnyObject();
      }
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Nine values are written in declaration order, with seven strings and two ints interleaved.
    // The constructor must read the same types in the same order.
    dest.writeString(this.artisanDetailUrl);
    dest.writeString(this.dealPrice);
    dest.writeString(this.merchantPrice);
    dest.writeString(this.artisanPrice);
    dest.writeString(this.mobilePhone);
    dest.writeInt(this.receiveOrderCount);
    dest.writeString(this.avatar);
    dest.writeString(this.artisanName);
    dest.writeInt(this.worksCount);
  }

  public CooperationArtisanInfo() {
  }

  /**
   * Reading an int where a string was written, or the reverse, would shift every later field. Keep
   * this sequence in step with writeToParcel.
   */
  private CooperationArtisanInfo(Parcel in) {
    this.artisanDetailUrl = in.readString();
    this.dealPrice = in.readString();
    this.merchantPrice = in.readString();
    this.artisanPrice = in.readString();
    this.mobilePhone = in.readString();
    this.receiveOrderCount = in.readInt();
    this.avatar = in.readString();
    this.artisanName = in.readString();
    this.worksCount = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
