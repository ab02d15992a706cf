/*
 * Holds the three request fields accountId, payPlanId and pageGroupType, read either from an
 * archive stream by member key or from a Parcel in a fixed order. Its three keys are the same ones
 * KtvOrderListReq uses for the same-named fields. DECODER and CREATOR are the two factories the
 * archive layer and Android use to build instances.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class KtvSettleGroupDetailReq implements Parcelable, Decoding {
	static {
		b.a("2fbff77f21cdb48f4be86bab58e5c015");
	}

	public static final DecodingFactory<KtvSettleGroupDetailReq> DECODER = new DecodingFactory<KtvSettleGroupDetailReq>() {
		public KtvSettleGroupDetailReq[] createArray(int size) {
			return new KtvSettleGroupDetailReq[size];
		}

		public KtvSettleGroupDetailReq createInstance(int type) {
			// Only code 3143 produces an instance; other codes give null.
			return (type == 3143) ? new KtvSettleGroupDetailReq() : null;
		}
	};

	public static final Creator<KtvSettleGroupDetailReq> CREATOR = new Creator<KtvSettleGroupDetailReq>() {

		@Override
		public KtvSettleGroupDetailReq[] newArray(int size) {
			return new KtvSettleGroupDetailReq[size];
		}

		@Override
		public KtvSettleGroupDetailReq createFromParcel(Parcel source) {
			return new KtvSettleGroupDetailReq(source);
		}
	};

	/**
	 * 供应商id
	 */
	public String accountId;
	/**
	 * 结算方案id
	 */
	public int payPlanId;
	/**
	 * Set from key 56103 and kept as a raw int.
	 */
	public int pageGroupType;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int unknownField = decoder.readMemberHash16();
			// Decoding stops at the first key of zero or below; if nothing was sent, accountId
			// stays null and both ints stay 0.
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
			default:
				// Skipping unknown values whole keeps the reader positioned on the next key.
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
		// String first, then two ints; the constructor must read them in this same order.
		dest.writeString(accountId);
		dest.writeInt(payPlanId);
		dest.writeInt(pageGroupType);
	}

	public KtvSettleGroupDetailReq() {
	}

	private KtvSettleGroupDetailReq(Parcel in) {
		accountId = in.readString();
		payPlanId = in.readInt();
		pageGroupType = in.readInt();
	}
}
