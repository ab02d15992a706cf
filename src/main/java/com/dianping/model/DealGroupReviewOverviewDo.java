/*
 * Summarises reviews for a deal group: id, short title, sale start date, price, review count and
 * average score, with the score kept as a string. Instances come either from DECODER, which
 * accepts only type 7263 and is followed by decode, or from CREATOR, which rebuilds one from a
 * Parcel written by writeToParcel. The two paths are independent: decode matches numeric keys,
 * while the Parcel path relies on a fixed field sequence.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class DealGroupReviewOverviewDo implements Parcelable, ArchiveDecodable {

  static {
    PaladinResources.record("f78d7929713393d7fab319c7c6f1c15d");
  }

  public static final ArchiveFactory<DealGroupReviewOverviewDo> DECODER = new ArchiveFactory<DealGroupReviewOverviewDo>() {
    @Override
    public DealGroupReviewOverviewDo[] createArray(int size) { return new DealGroupReviewOverviewDo[size]; }
    @Override
    public DealGroupReviewOverviewDo createInstance(int type) {
      if (type == 7263) {
        return new DealGroupReviewOverviewDo();
      } else {
        return null;
      }
    }
  };

  public static final Parcelable.Creator<DealGroupReviewOverviewDo> CREATOR = new Parcelable.Creator<DealGroupReviewOverviewDo>() {
    @Override
    public DealGroupReviewOverviewDo createFromParcel(Parcel source) { return new DealGroupReviewOverviewDo(source); }
    @Override
    public DealGroupReviewOverviewDo[] newArray(int size) { return new DealGroupReviewOverviewDo[size]; }
  };

  public int dealGroupId;
  public String dealGroupShortTitle;
  public String saleBeginDate;
  public String price;
  public int reviewAmount;
  public String avgScore;

  @Override
  public void decode(ArchiveDecoder filter) throws ArchiveException {
    // Handles six keys; price uses 50613, the same key ConsumeDealListItem uses for its price.
    // Absent keys leave strings null and counts at 0.
    for (int attr = filter.readMemberHash(); attr > 0; attr = filter.readMemberHash()) {
      switch(attr) {
        case 760: this.reviewAmount = filter.readInt(); break;
        case 24015: this.avgScore = filter.readString(); break;
        case 28306: this.dealGroupId = filter.readInt(); break;
        case 50613: this.price = filter.readString(); break;
        case 59624: this.saleBeginDate = filter.readString(); break;
        case 63235: this.dealGroupShortTitle = filter.readString(); break;
        default: filter.skipAny();
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The sequence is int, three strings, int, string. The private constructor reads the same
    // sequence, so any change here must be mirrored there.
    parcel.writeInt(dealGroupId);
    parcel.writeString(dealGroupShortTitle);
    parcel.writeString(saleBeginDate);
    parcel.writeString(price);
    parcel.writeInt(reviewAmount);
    parcel.writeString(avgScore);
  }

  public DealGroupReviewOverviewDo() {
  }

  private DealGroupReviewOverviewDo(Parcel source) {
    dealGroupId = source.readInt();
    dealGroupShortTitle = source.readString();
    saleBeginDate = source.readString();
    price = source.readString();
    reviewAmount = source.readInt();
    avgScore = source.readString();
  }

}
