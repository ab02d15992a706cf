/*
 * Holds an array of TipInfoModel entries. Element decoding comes from TipInfoModel.DECODER when
 * reading an archive, and element rebuilding comes from TipInfoModel.CREATOR when reading a
 * Parcel.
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
public class TipInfoList implements Parcelable, ArchiveDecodable {

	static {
		PaladinResources.record("88cfe4850571ba03d7cf4d2b8e4fc683");
	}

	public static final ArchiveFactory<TipInfoList> DECODER = new ArchiveFactory<TipInfoList>() {

		@Override
		public TipInfoList[] createArray(int size) {
			return new TipInfoList[size];
		}

		@Override
		public TipInfoList createInstance(int token) {
			// Only token 0x7D8B produces an instance; every other token returns null.
			switch (token) {
			case 0x7D8B:
				return new TipInfoList();
			}
			return null;
		}

	};

	public static final Creator<TipInfoList> CREATOR = new Creator<TipInfoList>() {

		@Override
		public TipInfoList createFromParcel(Parcel source) {
			return new TipInfoList(source);
		}

		@Override
		public TipInfoList[] newArray(int size) {
			return new TipInfoList[size];
		}

	};

	public TipInfoModel[] data;

	@Override
	public void decode(ArchiveDecoder filter) throws ArchiveException {
		while (true) {
			int token = filter.nextToken();
			// Stops at a token of zero or less; data stays null if its token was absent, so
			// readers should expect null as well as an empty array.
			if (token <= 0)
				return;
			switch (token) {
			case 0x63EA:
				data = filter.readArray(TipInfoModel.DECODER);
				break;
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
		dest.writeTypedArray(this.data, flags);
	}

	public TipInfoList() {
	}

	private TipInfoList(Parcel in) {
		// Pairs with writeTypedArray in writeToParcel: a null array written there comes back as
		// null here.
		this.data = in.createTypedArray(TipInfoModel.CREATOR);
	}

}
