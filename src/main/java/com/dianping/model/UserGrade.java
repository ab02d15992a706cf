/*
 * Holds a url, an image string, a description and an int level, read from a token-keyed archive or
 * carried through a Parcel. DECODER yields the blank object for its one token and decode fills it.
 * writeToParcel and the private constructor move three strings and then one int.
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
public class UserGrade implements Parcelable, ArchiveDecodable {

	static {
		PaladinResources.record("fdb4efe319503f350d941122601236e9");
	}

	public static final ArchiveFactory<UserGrade> DECODER = new ArchiveFactory<UserGrade>() {

		@Override
		public UserGrade[] createArray(int size) {
			return new UserGrade[size];
		}

		@Override
		public UserGrade createInstance(int token) {
			switch (token) {
			case 0x20F7:
				return new UserGrade();
			}
			return null;
		}

	};

	public static final Creator<UserGrade> CREATOR = new Creator<UserGrade>() {

		@Override
		public UserGrade createFromParcel(Parcel source) {
			return new UserGrade(source);
		}

		@Override
		public UserGrade[] newArray(int size) {
			return new UserGrade[size];
		}

	};

	public String url;
	public String image;
	public String desc;
	public int level;

	@Override
	public void decode(ArchiveDecoder filter) throws ArchiveException {
		while (true) {
			int token = filter.nextToken();
			// A token of zero or less ends decoding; missing string fields stay null and level
			// stays 0.
			if (token <= 0)
				return;
			switch (token) {
			case 0x4D4E:
				url = filter.readString();
				break;
			case 0xBD0C:
				image = filter.readString();
				break;
			case 0x7291:
				desc = filter.readString();
				break;
			case 0xAF3A:
				level = filter.readInt();
				break;
			// Tokens other than the four handled are skipped, and a repeated token overwrites the
			// earlier value.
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
		dest.writeString(this.url);
		dest.writeString(this.image);
		dest.writeString(this.desc);
		dest.writeInt(this.level);
	}

	public UserGrade() {
	}

	/**
	 * Reads in the order writeToParcel wrote: url, image, desc, level.
	 */
	private UserGrade(Parcel in) {
		this.url = in.readString();
		this.image = in.readString();
		this.desc = in.readString();
		this.level = in.readInt();
	}

}
