/*
 * Pairs a date string with a consumed count, filled from an archive stream by decode or rebuilt
 * from an Android Parcel. DECODER returns a blank item for type 16279 and null for anything else.
 * The Parcel layout is positional, with consumedNum as an int and then date as a string and no
 * tags, so the writer and the private constructor must change together.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class ConsumeDailyListItem implements Parcelable, ArchiveDecodable {

  static {
    PaladinResources.record("cc9fa6203f03aea75bcb6269a6d5899e");
  }

  public static final ArchiveFactory<ConsumeDailyListItem> DECODER = new ArchiveFactory<ConsumeDailyListItem>() {
    @Override
    public ConsumeDailyListItem[] createArray(int size) { return new ConsumeDailyListItem[size]; }
    @Override
    public ConsumeDailyListItem createInstance(int type) {
      if (type == 16279) {
        return new ConsumeDailyListItem();
      } else {
        return null;
      }
    }
  };

  public static final Parcelable.Creator<ConsumeDailyListItem> CREATOR = new Parcelable.Creator<ConsumeDailyListItem>() {
    @Override
    public ConsumeDailyListItem createFromParcel(Parcel source) { return new ConsumeDailyListItem(source); }
    @Override
    public ConsumeDailyListItem[] newArray(int size) { return new ConsumeDailyListItem[size]; }
  };

  public int consumedNum;
  public String date;

  @Override
  public void decode(ArchiveDecoder filter) throws ArchiveException {
    // Keys 25582 and 56934 also stand for date and consumedNum in other models here. A missing key
    // leaves date null or consumedNum at 0.
    for (int attr = filter.readMemberHash(); attr > 0; attr = filter.readMemberHash()) {
      switch(attr) {
        case 25582: this.date = filter.readString(); break;
        case 56934: this.consumedNum = filter.readInt(); break;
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
    parcel.writeInt(consumedNum);
    parcel.writeString(date);
  }

  public ConsumeDailyListItem() {
  }

  /**
   * Reading date before consumedNum would misalign the parcel.
   */
  private ConsumeDailyListItem(Parcel source) {
    consumedNum = source.readInt();
    date = source.readString();
  }

}
