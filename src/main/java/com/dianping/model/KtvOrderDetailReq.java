/*
 * Holds two integer fields and fills them in one of two ways: decode reads them from an archive
 * stream, and the private Parcel constructor reads them back from what writeToParcel wrote.
 * DECODER gives the archive layer new instances and CREATOR gives Android new instances; the two
 * paths share nothing but the public fields.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class KtvOrderDetailReq implements Parcelable, Decoding{
	static {
		b.a("59fd984711d6d445a746efd5b1b877a4");
	}

	public static final DecodingFactory<KtvOrderDetailReq> DECODER = new DecodingFactory<KtvOrderDetailReq>() {
		public KtvOrderDetailReq[] createArray(int size) {
			return new KtvOrderDetailReq[size];
		}

		public KtvOrderDetailReq createInstance(int type) {
			// Only type code 62136 yields an instance; any other code returns null rather than
			// throwing.
			return (type == 62136) ? new KtvOrderDetailReq() : null;
		}
	};

	public static final Creator<KtvOrderDetailReq> CREATOR = new Creator<KtvOrderDetailReq>() {

		@Override
		public KtvOrderDetailReq[] newArray(int size) {
			return new KtvOrderDetailReq[size];
		}

		@Override
		public KtvOrderDetailReq createFromParcel(Parcel source) {
			return new KtvOrderDetailReq(source);
		}
	};

	/**
	 * 核销方式
	 */
	public int tradeType;
	/**
	 * 核销单ID
	 */
	public int voucherId;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int unknownField = decoder.readMemberHash16();
			// A key of zero or below ends the object, so fields whose keys never arrive keep their
			// defaults, and an empty object leaves both at 0.
			if (unknownField <= 0) {
				break;
			}
			switch (unknownField) {
			case 26316:
				tradeType = decoder.readInt();
				break;
			case 29176:
				voucherId = decoder.readInt();
				break;
			default:
				// Unknown keys have their value skipped whole so the next read starts at a key;
				// for keys 26316, 99, 29176, then 0, tradeType is set, 99's value is skipped, and
				// voucherId is set.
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
		dest.writeInt(tradeType);
		dest.writeInt(voucherId);
	}

	public KtvOrderDetailReq() {
	}

	private KtvOrderDetailReq(Parcel in) {
		// Reads must follow writeToParcel's order; swapping them would silently exchange the two
		// ints, since a Parcel stores no field names.
		tradeType = in.readInt();
		voucherId = in.readInt();
	}
}
