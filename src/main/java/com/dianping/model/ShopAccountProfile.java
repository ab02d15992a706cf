/*
 * Holds a single string field, filled either by decode from a token-keyed archive stream or by
 * rebuilding from an Android Parcel. DECODER creates the empty instance that decode then fills.
 * CREATOR passes Parcel data to the private constructor, which must read in the order
 * writeToParcel writes.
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
public class ShopAccountProfile implements Parcelable, ArchiveDecodable {

	static {
		PaladinResources.record("1378096b6af0443792aba7d6f66a5254");
	}

	public static final ArchiveFactory<ShopAccountProfile> DECODER = new ArchiveFactory<ShopAccountProfile>() {

		@Override
		public ShopAccountProfile[] createArray(int size) {
			return new ShopAccountProfile[size];
		}

		@Override
		public ShopAccountProfile createInstance(int token) {
			// Returns an instance only for token 0x4C5E; any other token yields null, so no object
			// is created for a different type.
			switch (token) {
			case 0x4C5E:
				return new ShopAccountProfile();
			}
			return null;
		}

	};

	public static final Creator<ShopAccountProfile> CREATOR = new Creator<ShopAccountProfile>() {

		@Override
		public ShopAccountProfile createFromParcel(Parcel source) {
			return new ShopAccountProfile(source);
		}

		@Override
		public ShopAccountProfile[] newArray(int size) {
			return new ShopAccountProfile[size];
		}

	};

	public String face;

	@Override
	public void decode(ArchiveDecoder filter) throws ArchiveException {
		while (true) {
			int token = filter.nextToken();
			// A token of zero or less ends this object; if the face token never appears, face
			// stays null, and a repeated token overwrites the earlier value.
			if (token <= 0)
				return;
			switch (token) {
			case 0x4A5C:
				face = filter.readString();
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
		dest.writeString(this.face);
	}

	public ShopAccountProfile() {
	}

	private ShopAccountProfile(Parcel in) {
		this.face = in.readString();
	}

}
