/*
 * Holds a name and an integer overTime, and converts them between a tagged archive, an Android
 * Parcel, a DPObject and JSON. decode and the private Parcel constructor read tag/value pairs
 * until a terminator and fill whichever of the two fields each tag names. writeToParcel emits
 * overTime before name and ends with -1.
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

public class OverTimeItem implements Parcelable, ArchiveDecodable {

	static {
		PaladinResources.register("ed4fa4c3b21ab83ea509e710012f2b94");
	}

	public static final ArchiveFactory<OverTimeItem> DECODER = new ArchiveFactory<OverTimeItem>() {
		public OverTimeItem[] createArray(int size) {
			return new OverTimeItem[size];
		}

		public OverTimeItem createInstance(int protocol) {
			// Only protocol 1062 produces an instance; other protocols return null.
			if (protocol == 1062) {
				return new OverTimeItem();
			}
			return null;
		}
	};

	public static final Creator<OverTimeItem> CREATOR = new Creator<OverTimeItem>() {
		public OverTimeItem createFromParcel(Parcel source) {
			return new OverTimeItem(source);
		}

		public OverTimeItem[] newArray(int size) {
			return new OverTimeItem[size];
		}
	};

	@SerializedName("name")
	public String name;
	@SerializedName("overTime")
	public int overTime;

	@Override
	public void decode(ArchiveDecoder archive) throws ArchiveException {

		while (true) {
			int key = archive.nextMemberKey();
			// A key of zero or below stops decoding. Unknown keys have their value skipped, so
			// only the two known tags set fields.
			if (key <= 0) {
				break;
			}

			switch (key) {
			case 26184:
				this.overTime = archive.readInt();
				break;
			case 31416:
				this.name = archive.readString();
				break;
			default:
				archive.skipValue();
				break;
			}
		}
	}

	public int describeContents() {
		return 0;
	}

	// Each value is preceded by its field tag; -1 marks the end.
	public void writeToParcel(Parcel out, int flag) {
		out.writeInt(26184);
		out.writeInt(this.overTime);
		out.writeInt(31416);
		out.writeString(this.name);
		out.writeInt(-1);
	}

	public OverTimeItem() {
	}

	private OverTimeItem(Parcel source) {
		while (true) {
			int key = source.readInt();
			// Only -1 stops the loop. The default branch reads no value, so both written tags must
			// keep their cases here.
			if (key == -1) {
				break;
			}
			switch (key) {
			case 26184:
				this.overTime = source.readInt();
				break;
			case 31416:
				this.name = source.readString();
				break;
			default:
				break;
			}
		}
	}

	public static DPObject[] toDPObjectArray(OverTimeItem[] siList) {
		// A null or empty array returns null; null elements map to null at the same index.
		if (siList == null || siList.length <= 0) {
			return null;
		}

		DPObject[] dpObjects = new DPObject[siList.length];

		int len = siList.length;

		for (int i = 0; i < len; i++) {
			if (siList[i] == null) {
				dpObjects[i] = null;
			} else {
				dpObjects[i] = siList[i].toDPObject();
			}

		}

		return dpObjects;
	}

	public DPObject toDPObject() {
		DPObject.Editor editor = new DPObject("OverTimeItem").edit();
		// Unlike several sibling models, the DPObject keys here are the same as the JSON names.
		editor.put("overTime", this.overTime);
		editor.put("name", this.name);
		return editor.generate();
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
