/*
 * Holds one shop revenue record, a date string plus two int counts, which is filled either from an
 * archive stream by decode or from a Parcel, and can be written back to a Parcel. DECODER builds
 * instances for the archive reader, including each element when ShopSaleRevenueDoList reads its
 * array. CREATOR rebuilds instances from Parcels through the private constructor.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ShopSaleRevenueDo implements Parcelable, Decoding {
	static {
		b.a("1d4c7d14049e7af23542a3bc6ee8c863");
	}

	public static final DecodingFactory<ShopSaleRevenueDo> DECODER = new DecodingFactory<ShopSaleRevenueDo>() {
		public ShopSaleRevenueDo[] createArray(int size) {
			return new ShopSaleRevenueDo[size];
		}

		public ShopSaleRevenueDo createInstance(int type) {
			// Only this one type code yields an instance; any other code gets null.
			if (type == 39306) {
				return new ShopSaleRevenueDo();
			} else {
				return null;
			}
		}
	};

	public static final Parcelable.Creator<ShopSaleRevenueDo> CREATOR = new Parcelable.Creator<ShopSaleRevenueDo>() {
		public ShopSaleRevenueDo createFromParcel(Parcel in) {
			return new ShopSaleRevenueDo(in);
		}

		public ShopSaleRevenueDo[] newArray(int size) {
			return new ShopSaleRevenueDo[size];
		}
	};

	public String date;
	public int consumeCount;
	public int shopId;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		// Members can arrive in any order. Each hash selects one field, a member that never
		// appears keeps its default (null or 0), and a repeated member overwrites the earlier
		// value.
		while (true) {
			int flag = decoder.readMemberHash16();
			// A hash of zero or below ends this object and returns.
			if (flag <= 0) {
				return;
			}
			if (flag != 945) {
				if (flag != 25582) {
					if (flag != 31070) {
						// Any other hash is handed to skipAnyObject and the loop reads on.
						decoder.skipAnyObject();
					} else {
						shopId = decoder.readInt();
					}
				} else {
					date = decoder.readString();
				}
			} else {
				consumeCount = decoder.readInt();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The private constructor reads date, consumeCount, shopId in this exact order; changing
		// one side alone shifts every later field.
		out.writeString(date);
		out.writeInt(consumeCount);
		out.writeInt(shopId);
	}

	public ShopSaleRevenueDo() {
	}

	private ShopSaleRevenueDo(Parcel in) {
		date = in.readString();
		consumeCount = in.readInt();
		shopId = in.readInt();
	}
}
