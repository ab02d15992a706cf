/*
 * Decodes a paged response whose list holds KtvSettleGroupDetailDo rows, plus nextStartIndex and
 * an isEnd flag. decode hands KtvSettleGroupDetailDo.DECODER to readArray so each row decodes
 * itself. The parcel form writes the flag, then the index, then the typed array, and the private
 * constructor reads them back in the same order through KtvSettleGroupDetailDo.CREATOR. Keys 3851,
 * 22275 and 9370 are the same ones KtvOrderListRes uses for its same-named fields.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class KtvSettleGroupDetailRes implements Parcelable, Decoding {
	static {
		b.a("6ee309dea722feba324d9dc4f0e46710");
	}

	public static final DecodingFactory<KtvSettleGroupDetailRes> DECODER = new DecodingFactory<KtvSettleGroupDetailRes>() {
		public KtvSettleGroupDetailRes[] createArray(int size) {
			return new KtvSettleGroupDetailRes[size];
		}

		public KtvSettleGroupDetailRes createInstance(int type) {
			// Only type 3145 creates an instance.
			return (type == 3145) ? new KtvSettleGroupDetailRes() : null;
		}
	};

	public static final Creator<KtvSettleGroupDetailRes> CREATOR = new Creator<KtvSettleGroupDetailRes>() {

		@Override
		public KtvSettleGroupDetailRes[] newArray(int size) {
			return new KtvSettleGroupDetailRes[size];
		}

		@Override
		public KtvSettleGroupDetailRes createFromParcel(Parcel source) {
			return new KtvSettleGroupDetailRes(source);
		}
	};

	/**
	 * 翻页结束
	 */
	public boolean isEnd;
	/**
	 * 下一页起始
	 */
	public int nextStartIndex;
	/**
	 * 团单核销信息列表
	 */
	public KtvSettleGroupDetailDo[] list;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int unknownField = decoder.readMemberHash16();
			// A key of zero or less ends decoding; if the list key never arrives, list stays null.
			if (unknownField <= 0) {
				break;
			}
			switch (unknownField) {
			case 3851:
				isEnd = decoder.readBoolean();
				break;
			case 22275:
				nextStartIndex = decoder.readInt();
				break;
			case 9370:
				// Each array element is created and filled by the row class's own decoder.
				list = decoder.readArray(KtvSettleGroupDetailDo.DECODER);
				break;
			default:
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
		// The parcel order here is flag, index, list, unlike KtvOrderListRes, which writes its
		// list first; each class must read back in its own order.
		dest.writeInt(isEnd ? 1 : 0);
		dest.writeInt(nextStartIndex);
		// A null list is written as a marker and returns as null from createTypedArray.
		dest.writeTypedArray(list, flags);
	}

	public KtvSettleGroupDetailRes() {
	}

	private KtvSettleGroupDetailRes(Parcel in) {
		// Only an int of exactly 1 restores isEnd as true.
		isEnd = in.readInt() == 1;
		nextStartIndex = in.readInt();
		list = in.createTypedArray(KtvSettleGroupDetailDo.CREATOR);
	}
}
