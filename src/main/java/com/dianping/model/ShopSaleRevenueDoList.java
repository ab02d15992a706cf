/*
 * Wraps an array of ShopSaleRevenueDo records. decode fills the array by passing
 * ShopSaleRevenueDo.DECODER to the archive reader. The Parcel path stores it as a typed array
 * rebuilt through ShopSaleRevenueDo.CREATOR, so each element is written by its own writeToParcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ShopSaleRevenueDoList implements Parcelable, Decoding {
	static {
		b.a("2a8e3fb8b4c0d411b187cbef36459420");
	}

	public static final DecodingFactory<ShopSaleRevenueDoList> DECODER = new DecodingFactory<ShopSaleRevenueDoList>() {
		public ShopSaleRevenueDoList[] createArray(int size) {
			return new ShopSaleRevenueDoList[size];
		}

		public ShopSaleRevenueDoList createInstance(int type) {
			// Returns a fresh list only for this type code, null for any other.
			if (type == 50142) {
				return new ShopSaleRevenueDoList();
			} else {
				return null;
			}
		}
	};

	public static final Parcelable.Creator<ShopSaleRevenueDoList> CREATOR = new Parcelable.Creator<ShopSaleRevenueDoList>() {
		public ShopSaleRevenueDoList createFromParcel(Parcel in) {
			return new ShopSaleRevenueDoList(in);
		}

		public ShopSaleRevenueDoList[] newArray(int size) {
			return new ShopSaleRevenueDoList[size];
		}
	};

	public ShopSaleRevenueDo[] list;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		// Only one member hash is kept, the same hash SummaryRevenuePrimaryDoList uses for its
		// list; other members are skipped, and if the hash never appears, list stays null.
		while (true) {
			int flag = decoder.readMemberHash16();
			if (flag <= 0) {
				return;
			}
			if (flag != 9370) {
				decoder.skipAnyObject();
			} else {
				list = decoder.readArray(ShopSaleRevenueDo.DECODER);
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// A null list is written as a marker that createTypedArray reads back as null, so null
		// survives the round trip.
		out.writeTypedArray(list, flags);
	}

	public ShopSaleRevenueDoList() {
	}

	private ShopSaleRevenueDoList(Parcel in) {
		list = in.createTypedArray(ShopSaleRevenueDo.CREATOR);
	}
}
