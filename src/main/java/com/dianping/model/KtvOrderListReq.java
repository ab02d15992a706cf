/*
 * Holds three ints and two strings for a list request and moves them between an archive stream and
 * Android parcels. decode fills fields by member key, while writeToParcel and the Parcel
 * constructor use declaration order: payPlanId, accountId, shopId, pageGroupType, accountTimeStr.
 * Keys 54915, 19942 and 56103 set the same-named fields in KtvSettleGroupDetailReq.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class KtvOrderListReq implements Parcelable, Decoding {
	static {
		b.a("4b3726eb43946a4853b7bdb6efd56f38");
	}

	public static final DecodingFactory<KtvOrderListReq> DECODER = new DecodingFactory<KtvOrderListReq>() {
		public KtvOrderListReq[] createArray(int size) {
			return new KtvOrderListReq[size];
		}

		public KtvOrderListReq createInstance(int type) {
			// Type code 62786 is the only one that builds an instance; other codes return null.
			return (type == 62786) ? new KtvOrderListReq() : null;
		}
	};

	public static final Creator<KtvOrderListReq> CREATOR = new Creator<KtvOrderListReq>() {

		@Override
		public KtvOrderListReq[] newArray(int size) {
			return new KtvOrderListReq[size];
		}

		@Override
		public KtvOrderListReq createFromParcel(Parcel source) {
			return new KtvOrderListReq(source);
		}
	};

	/**
	 * 结算方案ID
	 */
	public int payPlanId;
	/**
	 * 供应商id
	 */
	public String accountId;
	/**
	 * 门店id
	 */
	public int shopId;
	/**
	 * Filled from key 56103 and carried as a plain int; no values are interpreted in this class.
	 */
	public int pageGroupType;
	/**
	 * 周期id
	 */
	public String accountTimeStr;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int unknownField = decoder.readMemberHash16();
			// Zero or a negative key stops decoding; missing ints stay 0 and missing strings stay
			// null.
			if (unknownField <= 0) {
				break;
			}
			switch (unknownField) {
			case 54915:
				accountId = decoder.readString();
				break;
			case 19942:
				payPlanId = decoder.readInt();
				break;
			case 56103:
				pageGroupType = decoder.readInt();
				break;
			case 49559:
				accountTimeStr = decoder.readString();
				break;
			case 31070:
				shopId = decoder.readInt();
				break;
			default:
				// Values under unknown keys are skipped so that later keys are still read in step.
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
	public void writeToParcel(Parcel dest, int flags) {
		// Ints and strings are interleaved here, so the constructor must read the same types in
		// the same order, or a string slot would be read as an int.
		dest.writeInt(payPlanId);
		dest.writeString(accountId);
		dest.writeInt(shopId);
		dest.writeInt(pageGroupType);
		dest.writeString(accountTimeStr);
	}

	public KtvOrderListReq() {
	}

	private KtvOrderListReq(Parcel in) {
		// Mirrors writeToParcel step by step; adding a field means adding it at the same position
		// in both methods.
		payPlanId = in.readInt();
		accountId = in.readString();
		shopId = in.readInt();
		pageGroupType = in.readInt();
		accountTimeStr = in.readString();
	}
}
