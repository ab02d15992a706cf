/*
 * Holds a user id, a phone, two boolean flags, an image url and a name, read from a token-keyed
 * archive or carried through a Parcel. decode fills each field as its token arrives. writeToParcel
 * and the private constructor move the fields in one fixed order, with the booleans stored as
 * ints.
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
public class UserInfo implements Parcelable, ArchiveDecodable {

	static {
		PaladinResources.record("428faa3c804e98675c55177d57868628");
	}

	public static final ArchiveFactory<UserInfo> DECODER = new ArchiveFactory<UserInfo>() {

		@Override
		public UserInfo[] createArray(int size) {
			return new UserInfo[size];
		}

		@Override
		public UserInfo createInstance(int token) {
			switch (token) {
			case 0xB8CA:
				return new UserInfo();
			}
			return null;
		}

	};

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {

		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}

	};

	public int userId;
	public String userPhone;
	public boolean createFlag;
	public boolean sSOFlag;
	public String userImageUrl;
	public String userName;

	@Override
	public void decode(ArchiveDecoder filter) throws ArchiveException {
		while (true) {
			int token = filter.nextToken();
			// Decoding ends at the first token of zero or less; fields not sent keep 0, false or
			// null.
			if (token <= 0)
				return;
			switch (token) {
			case 0x8DF6:
				userId = filter.readInt();
				break;
			case 0xA295:
				userPhone = filter.readString();
				break;
			case 0xDAC0:
				createFlag = filter.readBoolean();
				break;
			case 0x9D39:
				sSOFlag = filter.readBoolean();
				break;
			case 0xA3D6:
				userImageUrl = filter.readString();
				break;
			case 0x92E3:
				userName = filter.readString();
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
		dest.writeInt(this.userId);
		dest.writeString(this.userPhone);
		// Each flag is written as 1 or 0; the constructor reads back true only for 1, so the write
		// and the read must stay paired.
		dest.writeInt(this.createFlag ? 1 : 0);
		dest.writeInt(this.sSOFlag ? 1 : 0);
		dest.writeString(this.userImageUrl);
		dest.writeString(this.userName);
	}

	public UserInfo() {
	}

	/**
	 * Field order matches writeToParcel exactly; the two flag ints sit between userPhone and
	 * userImageUrl, and dropping one would shift both string reads that follow.
	 */
	private UserInfo(Parcel in) {
		this.userId = in.readInt();
		this.userPhone = in.readString();
		this.createFlag = in.readInt() == 1;
		this.sSOFlag = in.readInt() == 1;
		this.userImageUrl = in.readString();
		this.userName = in.readString();
	}

}
