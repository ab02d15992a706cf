/*
 * Holds one summary revenue point whose consumeAmount and date are both kept as strings. decode
 * fills them from an archive stream by member hash, and the elements of
 * SummaryRevenuePrimaryDoList are built this way through DECODER. Parcels carry the two strings in
 * a fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SummaryRevenuePrimaryDo implements Parcelable, Decoding {
	static {
		b.a("21e29714606b79a5aefab4ff9aac61f7");
	}

	public static final DecodingFactory<SummaryRevenuePrimaryDo> DECODER = new DecodingFactory<SummaryRevenuePrimaryDo>() {
		public SummaryRevenuePrimaryDo[] createArray(int size) {
			return new SummaryRevenuePrimaryDo[size];
		}

		public SummaryRevenuePrimaryDo createInstance(int type) {
			// Only this type code yields an instance; others yield null.
			if (type == 56749) {
				return new SummaryRevenuePrimaryDo();
			} else {
				return null;
			}
		}
	};

	public static final Parcelable.Creator<SummaryRevenuePrimaryDo> CREATOR = new Parcelable.Creator<SummaryRevenuePrimaryDo>() {
		public SummaryRevenuePrimaryDo createFromParcel(Parcel in) {
			return new SummaryRevenuePrimaryDo(in);
		}

		public SummaryRevenuePrimaryDo[] newArray(int size) {
			return new SummaryRevenuePrimaryDo[size];
		}
	};

	public String consumeAmount;
	public String date;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int flag = decoder.readMemberHash16();
			// A hash of zero or below ends the object.
			if (flag <= 0) {
				return;
			}
			// The hash matched here for date is the same one ShopSaleRevenueDo and
			// TripleCurveNodeDo match for their date fields.
			if (flag != 25582) {
				if (flag != 45307) {
					// Other members are skipped; fields whose hash never arrives stay null.
					decoder.skipAnyObject();
				} else {
					consumeAmount = decoder.readString();
				}
			} else {
				date = decoder.readString();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The private constructor reads consumeAmount then date; since both are strings, a
		// mismatched order would swap them without any error.
		out.writeString(consumeAmount);
		out.writeString(date);
	}

	public SummaryRevenuePrimaryDo() {
	}

	private SummaryRevenuePrimaryDo(Parcel in) {
		consumeAmount = in.readString();
		date = in.readString();
	}
}
