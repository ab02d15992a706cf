/*
 * Carries seven account and shop fields, six strings and one int array, that come either from a
 * token-keyed archive stream or from an Android Parcel. DECODER supplies the empty instance for
 * its one type token, and decode fills fields as their tokens appear. writeToParcel and the
 * private constructor move the same fields through a Parcel in one fixed order.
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
public class ShopAccountShopInfo implements Parcelable, ArchiveDecodable {

	static {
		PaladinResources.record("c312173ddf662f8bef73c1bb74efff57");
	}

	public static final ArchiveFactory<ShopAccountShopInfo> DECODER = new ArchiveFactory<ShopAccountShopInfo>() {

		@Override
		public ShopAccountShopInfo[] createArray(int size) {
			return new ShopAccountShopInfo[size];
		}

		@Override
		public ShopAccountShopInfo createInstance(int token) {
			switch (token) {
			case 0x4565:
				return new ShopAccountShopInfo();
			}
			return null;
		}

	};

	public static final Creator<ShopAccountShopInfo> CREATOR = new Creator<ShopAccountShopInfo>() {

		@Override
		public ShopAccountShopInfo createFromParcel(Parcel source) {
			return new ShopAccountShopInfo(source);
		}

		@Override
		public ShopAccountShopInfo[] newArray(int size) {
			return new ShopAccountShopInfo[size];
		}

	};

	public String interCode;
	public String shopAccountId;
	public String phoneNo;
	public int[] modules;
	public String userTypeStr;
	public String accountName;
	public String shopName;

	@Override
	public void decode(ArchiveDecoder filter) throws ArchiveException {
		while (true) {
			int token = filter.nextToken();
			// Stops at the first token of zero or less; any field whose token was absent stays
			// null.
			if (token <= 0)
				return;
			switch (token) {
			case 0x4D9E:
				interCode = filter.readString();
				break;
			case 0xCBCF:
				shopAccountId = filter.readString();
				break;
			case 0x0415:
				phoneNo = filter.readString();
				break;
			case 0x1306:
				modules = filter.readIntArray();
				break;
			case 0x20BE:
				userTypeStr = filter.readString();
				break;
			case 0xD53F:
				accountName = filter.readString();
				break;
			case 0x2D83:
				shopName = filter.readString();
				break;
			// Tokens not in this list are consumed by skipAny so the reader stays aligned on the
			// next token; a token seen twice leaves the last value.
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
		dest.writeString(this.interCode);
		dest.writeString(this.shopAccountId);
		dest.writeString(this.phoneNo);
		// writeIntArray marks a null array separately, and createIntArray in the constructor turns
		// it back into null rather than an empty array.
		dest.writeIntArray(this.modules);
		dest.writeString(this.userTypeStr);
		dest.writeString(this.accountName);
		dest.writeString(this.shopName);
	}

	public ShopAccountShopInfo() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; moving or adding a field on
	 * one side alone shifts every later read.
	 */
	private ShopAccountShopInfo(Parcel in) {
		this.interCode = in.readString();
		this.shopAccountId = in.readString();
		this.phoneNo = in.readString();
		this.modules = in.createIntArray();
		this.userTypeStr = in.readString();
		this.accountName = in.readString();
		this.shopName = in.readString();
	}

}
