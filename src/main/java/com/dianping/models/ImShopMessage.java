/*
 * Carries one shop message entry (update time, text, unread count, skip URL, label, title and
 * picture URL) and maps it between a tagged archive, an Android Parcel, a DPObject and JSON. Each
 * reader loops over integer tags and assigns the matching field, so tag order is free.
 * writeToParcel emits tag/value pairs in its own order and closes with -1, which the Parcel
 * constructor needs in order to stop. Serializable is also implemented, so Java serialization can
 * carry the object as well.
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

import java.io.Serializable;

public class ImShopMessage implements Parcelable, ArchiveDecodable, Serializable {
	static {
		PaladinResources.register("af7f133ffd7fd8ab252f748102598dfa");
	}

	public static final ArchiveFactory<ImShopMessage> DECODER = new ArchiveFactory<ImShopMessage>() {
		public ImShopMessage[] createArray(int size) {
			return new ImShopMessage[size];
		}

		// Only protocol 44546 produces an instance; other protocols return null.
		public ImShopMessage createInstance(int protocol) {
			if (protocol == 44546) {
				return new ImShopMessage();
			}
			return null;
		}
	};

	public static final Creator<ImShopMessage> CREATOR = new Creator<ImShopMessage>() {
		public ImShopMessage createFromParcel(Parcel source) {
			return new ImShopMessage(source);
		}

		public ImShopMessage[] newArray(int size) {
			return new ImShopMessage[size];
		}
	};

	@SerializedName("updateTime")
	public String updateTime;
	@SerializedName("message")
	public String message;
	@SerializedName("unReadNum")
	public int unReadNum;
	@SerializedName("skipUrl")
	public String skipUrl;
	@SerializedName("gaLabel")
	public String gaLabel;
	@SerializedName("title")
	public String title;
	@SerializedName("picUrl")
	public String picUrl;

	public void decode(ArchiveDecoder archive) throws ArchiveException {

		while (true) {
			int key = archive.nextMemberKey();
			// A key of zero or below ends decoding. Unrecognised keys have their value skipped to
			// keep the stream aligned. unReadNum is the only field read as an int; the other six
			// are strings.
			if (key <= 0) {
				break;
			}

			switch (key) {
			case 10872:
				this.updateTime = archive.readString();
				break;
			case 11740:
				this.picUrl = archive.readString();
				break;
			case 3012:
				this.message = archive.readString();
				break;
			case 14057:
				this.title = archive.readString();
				break;
			case 18343:
				this.gaLabel = archive.readString();
				break;
			case 30823:
				this.skipUrl = archive.readString();
				break;

			case 41999:
				this.unReadNum = archive.readInt();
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
		out.writeInt(10872);
		out.writeString(this.updateTime);

		out.writeInt(3012);
		out.writeString(this.message);
		// unReadNum is written with writeInt after its tag, matching the readInt in the Parcel
		// constructor. If the two methods differ, every tag after this one is read from the wrong
		// position.
		out.writeInt(41999);
		out.writeInt(this.unReadNum);
		
		out.writeInt(30823);
		out.writeString(this.skipUrl);

		out.writeInt(18343);
		out.writeString(this.gaLabel);
		out.writeInt(14057);
		out.writeString(this.title);
		out.writeInt(11740);
		out.writeString(this.picUrl);
        

        out.writeInt(-1);
    }

    public ImShopMessage() {
    }

	private ImShopMessage(Parcel source) {

		while (true) {
			int key = source.readInt();
			// The loop ends at the -1 terminator. The default branch reads nothing further, so
			// each tag that writeToParcel emits must have its own case here.
			if (key == -1) {
				break;
			}
			
			switch (key) {
			case 3012:
				this.message = source.readString();
				break;
			case 10872:
				this.updateTime = source.readString();
				break;
			case 11740:
				this.picUrl = source.readString();
				break;
			case 14057:
				this.title = source.readString();
				break;
			case 18343:
				this.gaLabel = source.readString();
				break;
			case 30823:
				this.skipUrl = source.readString();
				break;
			case 41999:
				this.unReadNum = source.readInt();
				break;
			default:
				break;
			}
		}
	}

	public static DPObject[] toDPObjectArray(ImShopMessage[] spList) {
        // Null or empty input returns null; a null element maps to a null DPObject at the same
        // index.
        if(spList == null || spList.length <= 0) {
            return null;
        }

		DPObject[] dpObjects = new DPObject[spList.length];

		int len = spList.length;
		
		for(int i = 0; i < len; i++) {
			if (spList[i] == null) {
				dpObjects[i] = null;
			} else {
				dpObjects[i] = spList[i].toDPObject();
			}

		}

		return dpObjects;
	}

	public DPObject toDPObject() {
        DPObject.Editor editor = new DPObject("ImShopMessage").edit();
		// These DPObject keys start with a capital letter, unlike the lower-case JSON names from
		// @SerializedName, so anything reading this DPObject must use these spellings.
		editor.put("UpdateTime", this.updateTime);
		editor.put("Message", this.message);
		editor.put("UnReadNum", this.unReadNum);
		editor.put("SkipUrl", this.skipUrl);
        editor.put("GaLabel", this.gaLabel);
		editor.put("Title", this.title);
		editor.put("PicUrl", this.picUrl);
        
		return editor.generate();
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
