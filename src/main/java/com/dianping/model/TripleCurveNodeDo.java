/*
 * Holds one point of the three-part curve, with count, date and value all kept as strings.
 * Instances are decoded as elements of TripleCurveData.curveNodeDoList through DECODER. They are
 * also written and rebuilt as entries of that typed array in a Parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

/**
 * @info 三段式曲线数据
 *
 */
public class TripleCurveNodeDo implements Parcelable, Decoding {
	static {
		b.a("4ee327955917748541632ea8611ecfed");
	}

	public static final DecodingFactory<TripleCurveNodeDo> DECODER = new DecodingFactory<TripleCurveNodeDo>() {
		public TripleCurveNodeDo[] createArray(int size) {
			return new TripleCurveNodeDo[size];
		}

		public TripleCurveNodeDo createInstance(int type) {
			// Any type code other than this one yields null.
			if (type == 48737) {
				return new TripleCurveNodeDo();
			} else {
				return null;
			}
		}
	};

	public static final Parcelable.Creator<TripleCurveNodeDo> CREATOR = new Parcelable.Creator<TripleCurveNodeDo>() {
		public TripleCurveNodeDo createFromParcel(Parcel in) {
			return new TripleCurveNodeDo(in);
		}

		public TripleCurveNodeDo[] newArray(int size) {
			return new TripleCurveNodeDo[size];
		}
	};

	public String count;

	public String date;

	public String value;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int flag = decoder.readMemberHash16();
			// A hash of zero or below ends the point.
			if (flag <= 0) {
				return;
			}
			// Fields decode by hash in any order, and a missing member leaves its field null. The
			// hash for date matches the one used by ShopSaleRevenueDo and SummaryRevenuePrimaryDo.
			if (flag != 25355) {
				if (flag != 25582) {
					if (flag != 42424) {
						// Unrecognised members are skipped.
						decoder.skipAnyObject();
					} else {
						value = decoder.readString();
					}
				} else {
					date = decoder.readString();
				}
			} else {
				count = decoder.readString();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The sequence count, date, value must match the private constructor exactly; because all
		// three are strings, a mismatch would swap values without any error.
		out.writeString(count);
		out.writeString(date);
		out.writeString(value);
	}

	public TripleCurveNodeDo() {
	}

	private TripleCurveNodeDo(Parcel in) {
		count = in.readString();
		date = in.readString();
		value = in.readString();
	}
}
