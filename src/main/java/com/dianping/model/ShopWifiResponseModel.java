/*
 * Holds the Wi-Fi details decoded for a shop: an int shopid and the strings ssid and password.
 * decode fills them from an archive stream by member hash, in whatever order they arrive. The
 * Parcel path instead uses one fixed order, shared by writeToParcel and the private constructor.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ShopWifiResponseModel implements Parcelable, Decoding {
	static {
		b.a("f4cf5a46b4db1ae390e3f177bef667eb");
	}

	public static final DecodingFactory<ShopWifiResponseModel> DECODER = new DecodingFactory<ShopWifiResponseModel>() {
		public ShopWifiResponseModel[] createArray(int size) {
			return new ShopWifiResponseModel[size];
		}

		public ShopWifiResponseModel createInstance(int type) {
			// Only this type code produces an instance; others return null.
			if (type == 28496) {
				return new ShopWifiResponseModel();
			} else {
				return null;
			}
		}
	};

	public static final Parcelable.Creator<ShopWifiResponseModel> CREATOR = new Parcelable.Creator<ShopWifiResponseModel>() {
		public ShopWifiResponseModel createFromParcel(Parcel in) {
			return new ShopWifiResponseModel(in);
		}

		public ShopWifiResponseModel[] newArray(int size) {
			return new ShopWifiResponseModel[size];
		}
	};

	public int shopid;

	public String password;

	public String ssid;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			// Reading stops at the first hash of zero or below.
			int flag = decoder.readMemberHash16();
			if (flag <= 0) {
				return;
			}
			// Absent members keep their defaults, 0 for shopid and null for the strings, and a
			// repeated member overwrites the earlier value.
			if (flag != 845) {
				if (flag != 51386) {
					if (flag != 61970) {
						// Unrecognised hashes are skipped.
						decoder.skipAnyObject();
					} else {
						password = decoder.readString();
					}
				} else {
					shopid = decoder.readInt();
				}
			} else {
				ssid = decoder.readString();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order is int shopid, then password, then ssid; the constructor reads the same
		// sequence, and swapping the two strings on one side would silently exchange their values.
		out.writeInt(shopid);
		out.writeString(password);
		out.writeString(ssid);
	}

	public ShopWifiResponseModel() {
	}

	private ShopWifiResponseModel(Parcel in) {
		shopid = in.readInt();
		password = in.readString();
		ssid = in.readString();
	}
}
