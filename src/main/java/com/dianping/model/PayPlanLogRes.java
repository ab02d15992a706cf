/*
 * Carries a string array, payPlanLog, and an int, payPlanStatus, filled either by decode from an
 * Unarchiver stream or from an Android Parcel via CREATOR. decode matches each 16-bit member hash
 * to a field, in whatever order the hashes arrive. The Parcel form is strictly positional:
 * writeToParcel writes the array and then the int, and the private constructor reads them back in
 * that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class PayPlanLogRes implements Parcelable, Decoding {

    static {
        b.a("ea06f345a4527894f5fa5d13e53e81d9");
    }

    public static final DecodingFactory<PayPlanLogRes> DECODER = new DecodingFactory<PayPlanLogRes>() {
        public PayPlanLogRes[] createArray(int size) {
            return (new PayPlanLogRes[size]);
        }

        public PayPlanLogRes createInstance(int type) {
            // Only type code 13189 produces an instance; any other code gets null.
            if (type == 13189) {
                return new PayPlanLogRes();
            }
            return null;
        }
    };

    /**
    描述: CREATOR_OF_PAYPLANLOGRES
     */
    public static final Parcelable.Creator<PayPlanLogRes> CREATOR = new Parcelable.Creator<PayPlanLogRes>() {
        public PayPlanLogRes[] newArray(int size) {
            return new PayPlanLogRes[size];
        }

        public PayPlanLogRes createFromParcel(Parcel in) {
            return new PayPlanLogRes(in);
        }
    };

    /**
    描述: payPlanLog
     */
     public String[] payPlanLog;
     /**
     描述: payPlanStatus
      */
     public int payPlanStatus;
    
    /**
    描述: decode
     */
     public void decode(Unarchiver decoder) throws ArchiveException {
          // A hash of zero or less ends the member list, so a stream with no members leaves
          // payPlanLog null and payPlanStatus 0.
          while (true) {
              int hash = decoder.readMemberHash16();
              if (hash <= 0)
                  break;
              switch (hash) {
              case 32164:
            	  payPlanLog = decoder.readStringArray();
	              break;
              case 60861:
            	  payPlanStatus = decoder.readInt();
	              break;
              // Skipping the value of an unrecognised member keeps the stream aligned on the next
              // member hash.
              default:
                  decoder.skipAnyObject();
                  break;
              }
          }
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeStringArray records a length before the elements, so a null array also round-trips:
        // createStringArray in the constructor returns null for it.
        out.writeStringArray(payPlanLog);
        out.writeInt(payPlanStatus);
    }
    
    /**
    描述: 构造函数
     */
    public PayPlanLogRes() {

    }
    
    /**
    描述: 构造函数
     */
    private PayPlanLogRes(Parcel in) {
    	payPlanLog = in.createStringArray();
    	payPlanStatus = in.readInt();
    }
}
