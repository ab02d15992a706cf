/*
 * Carries six string fields of a response, filled either by decode from an archive stream or by
 * the private constructor from a Parcel. decode matches each incoming member key against a fixed
 * table and stores one string per key. writeToParcel and the Parcel constructor must keep the same
 * six-field order, because Parcel strings are read by position. DECODER serves the archive layer
 * and CREATOR serves Android.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class KtvOrderDetailRes implements Parcelable, Decoding {
	static {
		b.a("0ecdd5ab8ebe3fdcffc9239fbd46a032");
	}

	public static final DecodingFactory<KtvOrderDetailRes> DECODER = new DecodingFactory<KtvOrderDetailRes>() {
		public KtvOrderDetailRes[] createArray(int size) {
			return new KtvOrderDetailRes[size];
		}

		public KtvOrderDetailRes createInstance(int type) {
			// Only code 62138 produces an instance; other codes get null.
			return (type == 62138) ? new KtvOrderDetailRes() : null;
		}
	};

	public static final Creator<KtvOrderDetailRes> CREATOR = new Creator<KtvOrderDetailRes>() {

		@Override
		public KtvOrderDetailRes[] newArray(int size) {
			return new KtvOrderDetailRes[size];
		}

		@Override
		public KtvOrderDetailRes createFromParcel(Parcel source) {
			return new KtvOrderDetailRes(source);
		}
	};

	/**
	 * 商家优惠金额说明
	 */
	public String merchantDiscountAmount;
	/**
	 * 佣金说明
	 */
	public String commissionAmountStr;
	/**
	 * 结算金额说明
	 */
	public String settleAmountStr;
	/**
	 * 用户支付金额说明
	 */
	public String userPayAmountStr;
	/**
	 * 点评会员价说明
	 */
	public String dPHuiAmountStr;
	/**
	 * 供应商名称
	 */
	public String shopName;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int unknownField = decoder.readMemberHash16();
			// A non-positive key ends the loop; any of the six strings that was not sent stays
			// null.
			if (unknownField <= 0) {
				break;
			}
			switch (unknownField) {
			// Keys are matched by value, not position, so they may arrive in any order; a repeated
			// key overwrites the string stored earlier.
			case 51647:
				dPHuiAmountStr = decoder.readString();
				break;
			case 36025:
				commissionAmountStr = decoder.readString();
				break;
			// Key 11651 also sets shopName in KtvSettleGroupDetailDo, so the same key carries the
			// same-named member in both classes.
			case 11651:
				shopName = decoder.readString();
				break;
			case 40056:
				settleAmountStr = decoder.readString();
				break;
			case 45765:
				userPayAmountStr = decoder.readString();
				break;
			case 18808:
				merchantDiscountAmount = decoder.readString();
				break;
			default:
				// Skipping the whole value of an unrecognised key keeps the stream aligned for the
				// next key read.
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
		// Parcel writes null strings as a null marker, so unset fields come back as null, not as
		// empty strings.
		dest.writeString(merchantDiscountAmount);
		dest.writeString(commissionAmountStr);
		dest.writeString(settleAmountStr);
		dest.writeString(userPayAmountStr);
		dest.writeString(dPHuiAmountStr);
		dest.writeString(shopName);
	}

	public KtvOrderDetailRes() {
	}

	private KtvOrderDetailRes(Parcel in) {
		// Same order as writeToParcel; reading the fields in a different order would shift every
		// value into the wrong field.
		merchantDiscountAmount = in.readString();
		commissionAmountStr = in.readString();
		settleAmountStr = in.readString();
		userPayAmountStr = in.readString();
		dPHuiAmountStr = in.readString();
		shopName = in.readString();
	}
}
