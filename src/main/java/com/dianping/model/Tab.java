/*
 * Holds one int, dot, read from a token-keyed archive stream or carried through a Parcel. DECODER
 * makes the blank instance that decode fills, and CREATOR rebuilds it through the private
 * constructor.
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
public class Tab implements Parcelable, ArchiveDecodable {

	static {
		PaladinResources.record("b6ece3fe4ea8d8c0ca17e495ba71a2b7");
	}

	public static final ArchiveFactory<Tab> DECODER = new ArchiveFactory<Tab>() {

		@Override
		public Tab[] createArray(int size) {
			return new Tab[size];
		}

		@Override
		public Tab createInstance(int token) {
			switch (token) {
			case 0x4774:
				return new Tab();
			}
			return null;
		}

	};

	public static final Creator<Tab> CREATOR = new Creator<Tab>() {

		@Override
		public Tab createFromParcel(Parcel source) {
			return new Tab(source);
		}

		@Override
		public Tab[] newArray(int size) {
			return new Tab[size];
		}

	};

	public int dot;

	@Override
	public void decode(ArchiveDecoder filter) throws ArchiveException {
		while (true) {
			int token = filter.nextToken();
			// The loop ends on a token of zero or less; if token 0x0D28 never arrives, dot keeps
			// its default of 0, which cannot be told apart from a sent 0.
			if (token <= 0)
				return;
			switch (token) {
			case 0x0D28:
				dot = filter.readInt();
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
		dest.writeInt(this.dot);
	}

	public Tab() {
	}

	private Tab(Parcel in) {
		// This single int read mirrors the single writeInt in writeToParcel.
		this.dot = in.readInt();
	}

}
