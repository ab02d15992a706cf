/*
 * Holds one settlement row of ten fields, seven ints and a boolean with three other strings
 * besides shopName, and decodes it from an archive stream or a Parcel. KtvSettleGroupDetailRes
 * builds its list from this class through DECODER and CREATOR. decode maps ten member keys to
 * fields, and writeToParcel with the private constructor uses declaration order, auditType first
 * and payPlanId last. Keys 11651, 31070, 54915 and 19942 match the keys that set the same-named
 * fields in the other classes here.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class KtvSettleGroupDetailDo implements Parcelable, Decoding {
	static {
		b.a("b7fd5cd4263d6c7e3f34760c8e81386e");
	}

	public static final DecodingFactory<KtvSettleGroupDetailDo> DECODER = new DecodingFactory<KtvSettleGroupDetailDo>() {
		public KtvSettleGroupDetailDo[] createArray(int size) {
			return new KtvSettleGroupDetailDo[size];
		}

		public KtvSettleGroupDetailDo createInstance(int type) {
			// Type 49346 alone yields an instance; others return null.
			return (type == 49346) ? new KtvSettleGroupDetailDo() : null;
		}
	};

	public static final Creator<KtvSettleGroupDetailDo> CREATOR = new Creator<KtvSettleGroupDetailDo>() {

		@Override
		public KtvSettleGroupDetailDo[] newArray(int size) {
			return new KtvSettleGroupDetailDo[size];
		}

		@Override
		public KtvSettleGroupDetailDo createFromParcel(Parcel source) {
			return new KtvSettleGroupDetailDo(source);
		}
	};

	/**
	 * 核销状态
	 */
	public int auditType;
	/**
	 * Read from key 9831 and carried as an int; this class gives its values no meaning.
	 */
	public int auditGroupType;
	/**
	 * 门店id
	 */
	public int shopId;
	/**
	 * 订单数量
	 */
	public int orderQuantity;
	/**
	 * 是否可查看订单详情
	 */
	public boolean hasDetail;
	/**
	 * 门店名称
	 */
	public String shopName;
	/**
	 * 总结算金额
	 */
	public String totalAmountStr;
	/**
	 * 供应商id
	 */
	public String accountId;
	/**
	 * 理由
	 */
	public String comment;
	/**
	 * 结算方案id
	 */
	public int payPlanId;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int unknownField = decoder.readMemberHash16();
			if (unknownField <= 0) {
				// A non-positive key ends the row; unsent ints stay 0, hasDetail stays false and
				// unsent strings stay null.
				break;
			}
			switch (unknownField) {
			case 26690:
				totalAmountStr = decoder.readString();
				break;
			case 7759:
				orderQuantity = decoder.readInt();
				break;
			case 11651:
				shopName = decoder.readString();
				break;
			case 7649:
				comment = decoder.readString();
				break;
			case 31070:
				shopId = decoder.readInt();
				break;
			case 9831:
				auditGroupType = decoder.readInt();
				break;
			case 54915:
				accountId = decoder.readString();
				break;
			case 19942:
				payPlanId = decoder.readInt();
				break;
			case 38823:
				// readBoolean here, but in the Parcel the same flag travels as an int.
				hasDetail = decoder.readBoolean();
				break;
			case 56165:
				auditType = decoder.readInt();
				break;
			default:
				// Unknown members are skipped whole so the remaining keys are still found.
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
		dest.writeInt(auditType);
		dest.writeInt(auditGroupType);
		dest.writeInt(shopId);
		dest.writeInt(orderQuantity);
		// Written as 1 or 0; on reading only 1 becomes true.
		dest.writeInt(hasDetail ? 1 : 0);
		dest.writeString(shopName);
		dest.writeString(totalAmountStr);
		dest.writeString(accountId);
		dest.writeString(comment);
		// payPlanId is written last to match its place in the declarations; the constructor must
		// read it last too.
		dest.writeInt(payPlanId);
	}

	public KtvSettleGroupDetailDo() {
	}

	private KtvSettleGroupDetailDo(Parcel in) {
		// Ten reads in exactly writeToParcel's order; inserting a field in only one of the two
		// methods misreads every field after it.
		auditType = in.readInt();
		auditGroupType = in.readInt();
		shopId = in.readInt();
		orderQuantity = in.readInt();
		hasDetail = in.readInt() == 1;
		shopName = in.readString();
		totalAmountStr = in.readString();
		accountId = in.readString();
		comment = in.readString();
		payPlanId = in.readInt();
	}
}
