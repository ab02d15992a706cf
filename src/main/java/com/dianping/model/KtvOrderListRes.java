/*
 * Decodes a paged list response: an array of KtvOrderArrayDo elements, a title, the next start
 * index and an end flag. The array is built by passing KtvOrderArrayDo.DECODER to the Unarchiver,
 * so each element decodes itself. For parcels, writeToParcel writes the array, title, index and
 * flag in that order, and the private constructor reads them back the same way, rebuilding
 * elements through KtvOrderArrayDo.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class KtvOrderListRes implements Parcelable, Decoding {
	static {
		b.a("faab496f60227d77f2d5931cdf2159b9");
	}

	public static final DecodingFactory<KtvOrderListRes> DECODER = new DecodingFactory<KtvOrderListRes>() {
		public KtvOrderListRes[] createArray(int size) {
			return new KtvOrderListRes[size];
		}

		public KtvOrderListRes createInstance(int type) {
			// Only type 62844 creates an instance.
			return (type == 62844) ? new KtvOrderListRes() : null;
		}
	};

	public static final Creator<KtvOrderListRes> CREATOR = new Creator<KtvOrderListRes>() {

		@Override
		public KtvOrderListRes[] newArray(int size) {
			return new KtvOrderListRes[size];
		}

		@Override
		public KtvOrderListRes createFromParcel(Parcel source) {
			return new KtvOrderListRes(source);
		}
	};

	/**
	 * 订单列表
	 */
	public KtvOrderArrayDo[] list;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 下一页起始
	 */
	public int nextStartIndex;
	/**
	 * 翻页结束
	 */
	public boolean isEnd;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int unknownField = decoder.readMemberHash16();
			// A key of zero or less ends the object; if key 9370 never arrives, list stays null
			// rather than empty.
			if (unknownField <= 0) {
				break;
			}
			switch (unknownField) {
			case 9370:
				// The element decoder is handed to readArray so each entry is built and decoded as
				// a KtvOrderArrayDo.
				list = decoder.readArray(KtvOrderArrayDo.DECODER);
				break;
			case 3851:
				isEnd = decoder.readBoolean();
				break;
			case 22275:
				nextStartIndex = decoder.readInt();
				break;
			case 14057:
				title = decoder.readString();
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
		// writeTypedArray stores a null array as a length marker, so a null list round-trips as
		// null; flags are passed on to each element.
		dest.writeTypedArray(list, flags);
		dest.writeString(title);
		dest.writeInt(nextStartIndex);
		// Boolean stored as 1 or 0, since only ints are written here.
		dest.writeInt(isEnd ? 1 : 0);
	}

	public KtvOrderListRes() {
	}

	private KtvOrderListRes(Parcel in) {
		list = in.createTypedArray(KtvOrderArrayDo.CREATOR);
		title = in.readString();
		nextStartIndex = in.readInt();
		// Only an exact 1 reads back as true; any other int gives false.
		isEnd = in.readInt() == 1;
	}
}
