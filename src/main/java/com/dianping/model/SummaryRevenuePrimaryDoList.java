/*
 * Wraps an array of SummaryRevenuePrimaryDo points. decode passes SummaryRevenuePrimaryDo.DECODER
 * to readArray to build the elements. Parcels carry the array as a typed array that the private
 * constructor rebuilds through SummaryRevenuePrimaryDo.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SummaryRevenuePrimaryDoList implements Parcelable, Decoding {
	static {
		b.a("2361fd685cf398933d46c3d0e43bfef1");
	}

	public static final DecodingFactory<SummaryRevenuePrimaryDoList> DECODER = new DecodingFactory<SummaryRevenuePrimaryDoList>() {
		public SummaryRevenuePrimaryDoList[] createArray(int size) {
			return new SummaryRevenuePrimaryDoList[size];
		}

		public SummaryRevenuePrimaryDoList createInstance(int type) {
			// This is the only type code accepted; any other returns null.
			if (type == 740) {
				return new SummaryRevenuePrimaryDoList();
			} else {
				return null;
			}
		}
	};

	public static final Parcelable.Creator<SummaryRevenuePrimaryDoList> CREATOR = new Parcelable.Creator<SummaryRevenuePrimaryDoList>() {
		public SummaryRevenuePrimaryDoList createFromParcel(Parcel in) {
			return new SummaryRevenuePrimaryDoList(in);
		}

		public SummaryRevenuePrimaryDoList[] newArray(int size) {
			return new SummaryRevenuePrimaryDoList[size];
		}
	};

	public SummaryRevenuePrimaryDo[] list;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			// The loop ends at a hash of zero or below.
			int flag = decoder.readMemberHash16();
			if (flag <= 0) {
				return;
			}
			// The hash is the same one ShopSaleRevenueDoList uses for its list; every other member
			// is skipped, leaving list null if it is absent.
			if (flag != 9370) {
				decoder.skipAnyObject();
			} else {
				list = decoder.readArray(SummaryRevenuePrimaryDo.DECODER);
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// A null list round-trips as null, because createTypedArray reads the null marker written
		// here.
		out.writeTypedArray(list, flags);
	}

	public SummaryRevenuePrimaryDoList() {
	}

	private SummaryRevenuePrimaryDoList(Parcel in) {
		// Each element is rebuilt through SummaryRevenuePrimaryDo.CREATOR, so the element's own
		// Parcel order applies inside the array.
		list = in.createTypedArray(SummaryRevenuePrimaryDo.CREATOR);
	}
}
