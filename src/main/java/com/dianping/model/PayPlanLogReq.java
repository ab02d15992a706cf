/*
 * Holds two int values, isOld and payPlanId, and moves them in and out of two formats. One is an
 * Unarchiver stream, read by decode into an instance that DECODER creates. The other is an Android
 * Parcel, written by writeToParcel and read back by the private Parcel constructor through
 * CREATOR. Both Parcel paths use one fixed order, isOld then payPlanId, and the two must stay in
 * step.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class PayPlanLogReq implements Parcelable, Decoding {

    static {
        b.a("2c286502a2fd20297376b566a9fd6e18");
    }

    public static final DecodingFactory<PayPlanLogReq> DECODER = new DecodingFactory<PayPlanLogReq>() {
        public PayPlanLogReq[] createArray(int size) {
            return (new PayPlanLogReq[size]);
        }

        public PayPlanLogReq createInstance(int type) {
            // Only type code 13187 yields an instance; any other code returns null, so the caller
            // gets no object to decode into.
            if (type == 13187) {
                return new PayPlanLogReq();
            }
            return null;
        }
    };

    /**
    描述: CREATOR_OF_PAYPLANLOGREQ
     */
    public static final Parcelable.Creator<PayPlanLogReq> CREATOR = new Parcelable.Creator<PayPlanLogReq>() {
        public PayPlanLogReq[] newArray(int size) {
            return new PayPlanLogReq[size];
        }

        public PayPlanLogReq createFromParcel(Parcel in) {
            return new PayPlanLogReq(in);
        }
    };
	
	/**
    描述: isOld
     */
     public int isOld;
     /**
     描述: payPlanId
      */
     public int payPlanId;
    
    /**
    描述: decode
     */
     public void decode(Unarchiver decoder) throws ArchiveException {
          // Reads member hashes until one is zero or negative. Each known hash fills its field, so
          // a member missing from the stream keeps its default of 0.
          while (true) {
              int hash = decoder.readMemberHash16();
              if (hash <= 0)
                  break;
              switch (hash) {
              case 13383:
            	  isOld = decoder.readInt();
	              break;
              case 19942:
            	  payPlanId = decoder.readInt();
	              break;
              // For an unknown hash, its value is skipped so the next readMemberHash16 lands on
              // the next member header and not inside a value.
              default:
                  decoder.skipAnyObject();
                  break;
              }
          }
    }

    /**
     * describeContents reports 0, meaning the Parcel form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(isOld);
        out.writeInt(payPlanId);
    }
    
    /**
    描述: 构造函数
     */
    public PayPlanLogReq() {

    }
    
    /**
    描述: 构造函数
     */
    private PayPlanLogReq(Parcel in) {
    	// Reads in the same order that writeToParcel writes; swapping these two lines would
    	// silently swap the two ints.
    	isOld = in.readInt();
    	payPlanId = in.readInt();
    }
}
