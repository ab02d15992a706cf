/*
 * Groups the data for a three-part curve: an array of TripleCurveNodeDo points plus two
 * CommonPairDo values, leftPair and rightPair. decode fills the array through
 * TripleCurveNodeDo.DECODER and each pair through CommonPairDo.DECODER, in whatever order the
 * members arrive. The Parcel path writes the array as a typed array and each pair with
 * writeParcelable, and the private constructor reads them back in that same order.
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
 * @info 三段式曲线
 *
 */
public class TripleCurveData implements Parcelable, Decoding {
	static {
		b.a("16687a0e048504ecbd629d494e79f2ab");
	}

	public static final DecodingFactory<TripleCurveData> DECODER = new DecodingFactory<TripleCurveData>() {
		public TripleCurveData[] createArray(int size) {
			return new TripleCurveData[size];
		}

		public TripleCurveData createInstance(int type) {
			// Only this type code produces an instance; others return null.
			if (type == 13129) {
				return new TripleCurveData();
			} else {
				return null;
			}
		}
	};

	public static final Parcelable.Creator<TripleCurveData> CREATOR = new Parcelable.Creator<TripleCurveData>() {
		public TripleCurveData createFromParcel(Parcel in) {
			return new TripleCurveData(in);
		}

		public TripleCurveData[] newArray(int size) {
			return new TripleCurveData[size];
		}
	};

	public TripleCurveNodeDo[] curveNodeDoList;

	public CommonPairDo leftPair;

	public CommonPairDo rightPair;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int flag = decoder.readMemberHash16();
			// A hash of zero or below ends decoding.
			if (flag <= 0) {
				return;
			}
			// leftPair and rightPair share one decoder and differ only by their hash, so each hash
			// fills one pair; a pair whose hash never arrives stays null.
			if (flag != 5604) {
				if (flag != 7930) {
					if (flag != 21279) {
						// Other members are skipped.
						decoder.skipAnyObject();
					} else {
						rightPair = decoder.readObject(CommonPairDo.DECODER);
					}
				} else {
					curveNodeDoList = decoder.readArray(TripleCurveNodeDo.DECODER);
				}
			} else {
				leftPair = decoder.readObject(CommonPairDo.DECODER);
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order is array, leftPair, rightPair; swapping the two pair writes without changing
		// the constructor would exchange left and right.
		out.writeTypedArray(curveNodeDoList, flags);
		out.writeParcelable(leftPair, flags);
		out.writeParcelable(rightPair, flags);
	}

	public TripleCurveData() {
	}

	private TripleCurveData(Parcel in) {
		curveNodeDoList = in.createTypedArray(TripleCurveNodeDo.CREATOR);
		// Each pair is read with a class loader built by SingleClassLoader for CommonPairDo, and
		// the cast matches what writeToParcel wrote in this slot.
		leftPair = (CommonPairDo) in.readParcelable(new SingleClassLoader(CommonPairDo.class));
		rightPair = (CommonPairDo) in.readParcelable(new SingleClassLoader(CommonPairDo.class));
	}
}
