/*
 * Carries a single promo id, set by decode from the archive stream or restored from a Parcel as
 * one int.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class CouponDetailRequest implements Parcelable, Decoding {

  static {
    b.a("4bdf293ca1038e0c859d5fbe44e39041");
  }

  public static final DecodingFactory<CouponDetailRequest> DECODER = new DecodingFactory<CouponDetailRequest>() {

    @Override
    public CouponDetailRequest[] createArray(int size) {
      return new CouponDetailRequest[size];
    }

    @Override
    public CouponDetailRequest createInstance(int type) {
      // This type code alone yields an instance; any other code makes the factory return null.
      if (type == 57588) {
        return new CouponDetailRequest();
      }
      return null;
    }

  };

  public static final Parcelable.Creator<CouponDetailRequest> CREATOR = new Parcelable.Creator<CouponDetailRequest>() {

    @Override
    public CouponDetailRequest createFromParcel(Parcel in) {
      return new CouponDetailRequest(in);
    }

    @Override
    public CouponDetailRequest[] newArray(int size) {
      return new CouponDetailRequest[size];
    }

  };

  /**
   * 券id
   */
  public int promoId;

  @Override
  public void decode(Unarchiver decoder) throws ArchiveException {
    while (true) {
      int seq = decoder.readMemberHash16();
      if (seq <= 0) {
        break;
      }
      // Only this key sets promoId. If it never arrives, promoId stays 0, which looks the same as
      // an explicit 0.
      if (seq == 12960) {
        promoId = decoder.readInt();
      } else {
        // Other keys are skipped so decoding can reach the promo id wherever it appears.
        decoder.skipAnyObject();
      }
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The single int written here is the one read back by the private constructor.
    dest.writeInt(this.promoId);
  }

  public CouponDetailRequest() {
  }

  private CouponDetailRequest(Parcel in) {
    promoId = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
