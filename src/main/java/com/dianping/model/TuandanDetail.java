/*
 * Holds a product type, title, price, online status and deal id, read from a token-keyed archive
 * or carried through a Parcel. Price and deal id are kept as strings, so no parsing or rounding
 * happens here. decode fills fields as their tokens arrive. writeToParcel and the private
 * constructor must keep the same interleaved order of ints and strings.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

@SuppressWarnings("unused")
public class TuandanDetail implements Parcelable, ArchiveDecodable {

	static {
		PaladinResources.record("13260a65ce9d09d380fde7d57e5933f6");
	}

	public static final ArchiveFactory<TuandanDetail> DECODER = new ArchiveFactory<TuandanDetail>() {

		@Override
		public TuandanDetail[] createArray(int size) {
			return new TuandanDetail[size];
		}

		@Override
		public TuandanDetail createInstance(int token) {
			switch (token) {
			case 0x415A:
				return new TuandanDetail();
			}
			return null;
		}

	};

	public static final Creator<TuandanDetail> CREATOR = new Creator<TuandanDetail>() {

		@Override
		public TuandanDetail createFromParcel(Parcel source) {
			return new TuandanDetail(source);
		}

		@Override
		public TuandanDetail[] newArray(int size) {
			return new TuandanDetail[size];
		}

	};

	public int productType;
	public String title;
	public String price;
	public int onlineStatus;
	public String dealId;

	@Override
	public void decode(ArchiveDecoder filter) throws ArchiveException {
		while (true) {
			int token = filter.nextToken();
			// Reading stops at a token of zero or less; int fields left unsent stay 0 and string
			// fields stay null.
			if (token <= 0)
				return;
			switch (token) {
			case 0x6228:
				productType = filter.readInt();
				break;
			case 0x36E9:
				title = filter.readString();
				break;
			case 0xC5B5:
				price = filter.readString();
				break;
			case 0x32A8:
				onlineStatus = filter.readInt();
				break;
			case 0xFF01:
				dealId = filter.readString();
				break;
			// skipAny keeps the reader on the next token when fields this class does not handle
			// appear in the stream.
			default:
				filter.skipAny();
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
		dest.writeInt(this.productType);
		dest.writeString(this.title);
		dest.writeString(this.price);
		dest.writeInt(this.onlineStatus);
		dest.writeString(this.dealId);
	}

	public TuandanDetail() {
	}

	/**
	 * The order here is int, string, string, int, string, matching writeToParcel; swapping an int
	 * read and a string read would misread the Parcel.
	 */
	private TuandanDetail(Parcel in) {
		this.productType = in.readInt();
		this.title = in.readString();
		this.price = in.readString();
		this.onlineStatus = in.readInt();
		this.dealId = in.readString();
	}

}
