/*
 * Holds one page of pay plan records as a PayPlanDo array, together with bank, shop and account
 * details, paging fields and several display strings. decode fills any subset of the 21 fields
 * from an Unarchiver stream, keyed by 16-bit member hashes in any order, and hands each list
 * element to PayPlanDo.DECODER. For Android Parcels, writeToParcel and the private constructor
 * walk the fields in one fixed order that must match exactly. PayPlanDo.CREATOR rebuilds the
 * array, and the two booleans travel as ints.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class PayPlanRecordRes implements Parcelable, Decoding {

    static {
        b.a("11b1049e29449138dd98c486d4d7285e");
    }

    public static final DecodingFactory<PayPlanRecordRes> DECODER = new DecodingFactory<PayPlanRecordRes>() {
        public PayPlanRecordRes[] createArray(int size) {
            return (new PayPlanRecordRes[size]);
        }

        public PayPlanRecordRes createInstance(int type) {
            // Only type code 26095 yields an instance; any other code returns null.
            if (type == 26095) {
                return new PayPlanRecordRes();
            }
            return null;
        }
    };

    /**
    描述: CREATOR_OF_PAYPLANRECORDRES
     */
    public static final Parcelable.Creator<PayPlanRecordRes> CREATOR = new Parcelable.Creator<PayPlanRecordRes>() {
        public PayPlanRecordRes[] newArray(int size) {
            return new PayPlanRecordRes[size];
        }

        public PayPlanRecordRes createFromParcel(Parcel in) {
            return new PayPlanRecordRes(in);
        }
    };
	
	/**
    描述: queryEndTimeStr
     */
     public String queryEndTimeStr;
     /**
     描述: phoneNumber
      */
     public String phoneNumber;
     /**
     描述: currentShopName
      */
     public String currentShopName;
     /**
     描述: bankName
      */
     public String bankName;
     /**
     描述: bankNumber
      */
     public String bankNumber;
     /**
     描述: list
      */
     public PayPlanDo[] list;
     /**
     描述: isEnd
      */
     public boolean isEnd;
     /**
     描述: nextStartIndex
      */
     public int nextStartIndex;
     /**
     描述: totalPageCount
      */
     public int totalPageCount;
     /**
     描述: bankAccountId
      */
     public int bankAccountId;
     /**
     描述: bankAccountName
      */
     public String bankAccountName;
     /**
     描述: bankCardStatus
      */
     public int bankCardStatus;
    /**
     描述: nextPayDateStr
      */
     public String nextPayDateStr;
     /**
     描述: canWithDrawNow
      */
     public boolean canWithDrawNow;
     /**
    描述: settleCycleAndWithDrawTypeStr 结算周期
     */
     public String settleCycleAndWithDrawTypeStr;
     
     /**
    描述: settleType 提现周期
     */
     public String settleType;
     
     /**
    描述: balanceStr 账户余额
     */
     public String balanceStr;
     /**
     描述: currentAccountId
      */
     public String currentAccountId;
     /**
     描述: currentProductCode
      */
     public int currentProductCode;
     /**
     描述: currentShopId
      */
     public int currentShopId;
     /**
     描述: currentCustomerId
      */
     public int currentCustomerId;
    
    /**
    描述: decode
     */
     public void decode(Unarchiver decoder) throws ArchiveException {
          // Loops until readMemberHash16 returns zero or less. Fields absent from the stream keep
          // Java defaults: null for the strings and the list, false for the booleans and 0 for the
          // ints.
          while (true) {
              int hash = decoder.readMemberHash16();
              if (hash <= 0)
                  break;
              switch (hash) {
              case 27694:
            	  queryEndTimeStr = decoder.readString();
	              break;
              case 32377:
            	  phoneNumber = decoder.readString();
	              break;
              case 39254:
            	  currentShopName = decoder.readString();
	              break;
              // bankNumber comes before bankName here but after it in the Parcel order. In decode
              // only the hash selects the field, so the order of the cases has no effect.
              case 32594:
            	  bankNumber = decoder.readString();
	              break;
              case 19968:
            	  bankName = decoder.readString();
	              break;
              // Hash 9370 is also the list key in PrivilegeInfoDoList. Here each element is built
              // through PayPlanDo.DECODER.
              case 9370:
            	  list = decoder.readArray(PayPlanDo.DECODER);
	              break;
              // Hashes 3851 and 22275 are the same ones that ProjectShopPageListDo uses for its
              // isEnd and nextStartIndex fields.
              case 3851:
            	  isEnd = decoder.readBoolean();
	              break;
              case 22275:
            	  nextStartIndex = decoder.readInt();
	              break;
              case 38064:
            	  totalPageCount = decoder.readInt();
	              break;
              case 52918:
            	  bankAccountId = decoder.readInt();
	              break;
              case 64626:
            	  bankAccountName = decoder.readString();
	              break;
              case 31955:
            	  bankCardStatus = decoder.readInt();
	              break;
              case 40180:
            	  nextPayDateStr = decoder.readString();
	              break;
              case 37861:
            	  canWithDrawNow = decoder.readBoolean();
	              break;
              case 59451:
            	  settleCycleAndWithDrawTypeStr = decoder.readString();
	              break;
              case 10344:
            	  settleType = decoder.readString();
	              break;
              case 15802:
            	  balanceStr = decoder.readString();
	              break;
              case 56944:
            	  currentAccountId = decoder.readString();
	              break;
              case 30243:
            	  currentProductCode = decoder.readInt();
	              break;
              case 44481:
            	  currentShopId = decoder.readInt();
	              break;
              case 56065:
            	  currentCustomerId = decoder.readInt();
	              break;
              // Skipping the value of an unrecognised member keeps the stream positioned at the
              // next hash, so extra members do not derail decoding of the known ones.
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
        // The order is a contract with the Parcel constructor. All 21 values are positional, so
        // adding, removing or reordering a field needs the same change at the matching place in
        // both methods, or every later field will read the wrong data.
        out.writeString(queryEndTimeStr);
        out.writeString(phoneNumber);
        out.writeString(currentShopName);
        out.writeString(bankName);
        out.writeString(bankNumber);
        // writeTypedArray writes the array length and then each element through its own
        // writeToParcel; createTypedArray with PayPlanDo.CREATOR reverses this.
        out.writeTypedArray(list, flags);
        // Booleans travel as ints, true as 1 and false as 0, and the same applies to
        // canWithDrawNow below.
        out.writeInt(isEnd ? 1 : 0);
        out.writeInt(nextStartIndex);
        out.writeInt(totalPageCount);
        out.writeInt(bankAccountId);
        out.writeString(bankAccountName);
        out.writeInt(bankCardStatus);
        out.writeString(nextPayDateStr);
        out.writeInt(canWithDrawNow ? 1 : 0);
        out.writeString(settleCycleAndWithDrawTypeStr);
        out.writeString(settleType);
        out.writeString(balanceStr);
        out.writeString(currentAccountId);
        out.writeInt(currentProductCode);
        out.writeInt(currentShopId);
        out.writeInt(currentCustomerId);
    }
    
    /**
    描述: 构造函数
     */
    public PayPlanRecordRes() {

    }
    
    /**
    描述: 构造函数
     */
    private PayPlanRecordRes(Parcel in) {
    	queryEndTimeStr = in.readString();
    	phoneNumber = in.readString();
    	currentShopName = in.readString();
    	bankName = in.readString();
    	bankNumber = in.readString();
    	list = in.createTypedArray(PayPlanDo.CREATOR);
    	// Only an exact 1 gives true; 0 or any other int read here gives false.
    	isEnd = in.readInt() == 1 ? true : false;
    	nextStartIndex = in.readInt();
    	totalPageCount = in.readInt();
    	bankAccountId = in.readInt();
    	bankAccountName = in.readString();
    	bankCardStatus = in.readInt();
    	nextPayDateStr = in.readString();
    	canWithDrawNow = in.readInt() == 1 ? true : false;
    	settleCycleAndWithDrawTypeStr = in.readString();
    	settleType = in.readString();
    	balanceStr = in.readString();
    	currentAccountId = in.readString();
    	currentProductCode = in.readInt();
    	currentShopId = in.readInt();
    	currentCustomerId = in.readInt();
    }
}
