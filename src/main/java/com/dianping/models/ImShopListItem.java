/*
 * Holds a first-shop string and an array of CityShopListItem values, and converts them between a
 * tagged archive, an Android Parcel, a DPObject and JSON. decode and the private Parcel
 * constructor both read integer tags in a loop until a terminator and fill whichever field each
 * tag names, so the order of the tags does not matter. DECODER and CREATOR are the factories the
 * archive and Parcel code call to build instances.
 */
package com.dianping.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.PaladinResources;

public class ImShopListItem implements Parcelable, ArchiveDecodable {
	static {
		PaladinResources.register("3c9abbd2b7fcf7b7a339bec021270d9a");
	}

	/**
	 * createInstance builds an object only for protocol 44567; any other protocol returns null.
	 */
	public static final ArchiveFactory<ImShopListItem> DECODER = new ArchiveFactory<ImShopListItem>() {
		public ImShopListItem[] createArray(int size) {
			return new ImShopListItem[size];
		}

		public ImShopListItem createInstance(int protocol) {
			if (protocol == 44567) {
				return new ImShopListItem();
			}
			return null;
		}
	};

	public static final Creator<ImShopListItem> CREATOR = new Creator<ImShopListItem>() {
		public ImShopListItem createFromParcel(Parcel source) {
			return new ImShopListItem(source);
		}

		public ImShopListItem[] newArray(int size) {
			return new ImShopListItem[size];
		}
	};

	@SerializedName("firstShop")
	public String firstShop;
	@SerializedName("shopListData")
	public CityShopListItem[] shopListData;

	public void decode(ArchiveDecoder archive) throws ArchiveException {

		while (true) {
			int key = archive.nextMemberKey();
			// A key of zero or below ends the member list. Unknown positive keys go to skipValue,
			// which consumes their value so the next key is read from the right place.
			if (key <= 0) {
				break;
			}

			switch (key) {
			case 20011:
				this.firstShop = archive.readString();
				break;

			case 29176:
				this.shopListData = archive.readArray(CityShopListItem.DECODER);
				break;

			default:
				archive.skipValue();
			}
		}
	}

	public int describeContents() {
		return 0;
	}

	// Each value is preceded by its field tag; -1 marks the end.
	public void writeToParcel(Parcel out, int flag) {
		out.writeInt(29176);
		out.writeTypedArray(this.shopListData, flag);

		out.writeInt(20011);
		out.writeString(this.firstShop);

		out.writeInt(-1);
	}

	public ImShopListItem() {
	}

	private ImShopListItem(Parcel source) {

		// The loop stops only at the -1 that writeToParcel writes last. The default branch
		// consumes no value, so every tag the writer emits needs a case here.
		while (true) {
			int key = source.readInt();
			if (key == -1) {
				break;
			}

			switch (key) {
			case 20011:
				this.firstShop = source.readString();
				break;

			case 29176:
				this.shopListData = source.createTypedArray(CityShopListItem.CREATOR);
				break;

			default:
				break;
			}
		}
	}

	public static DPObject[] toDPObjectArray(ImShopListItem[] spList) {
		// Null or empty input gives null rather than an empty array; a null element stays null at
		// the same index.
		if (spList == null || spList.length <= 0) {
			return null;
		}

		DPObject[] dpObjects = new DPObject[spList.length];

		int len = spList.length;

		for (int i = 0; i < len; i++) {
			if (spList[i] == null) {
				dpObjects[i] = null;
			} else {
				dpObjects[i] = spList[i].toDPObject();
			}

		}

		return dpObjects;
	}

	public DPObject toDPObject() {
		DPObject.Editor editor = new DPObject("ImShopListItem").edit();
		// Nested items are converted with CityShopListItem.toDPObjectArray rather than stored as
		// they are.
		editor.put("shopListData", CityShopListItem.toDPObjectArray(this.shopListData));
		editor.put("firstShop", this.firstShop);

		return editor.generate();
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
