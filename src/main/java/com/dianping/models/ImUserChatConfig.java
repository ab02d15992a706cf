/*
 * Holds a user's chat settings, four flags and four strings for a hint, a picture URL and a
 * settings title and link, and converts them between a tagged archive, an Android Parcel, a
 * DPObject and JSON. decode and the private Parcel constructor loop over integer tags until a
 * terminator and assign whichever field each tag names. In the Parcel the flags travel as ints:
 * writeToParcel stores 1 or 0, and the constructor restores each flag by comparing with 1.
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

public class ImUserChatConfig implements Parcelable, ArchiveDecodable, Serializable {
	static {
		PaladinResources.register("c6ed755575fa62186d04a16fe835f7b4");
	}

	public static final ArchiveFactory<ImUserChatConfig> DECODER = new ArchiveFactory<ImUserChatConfig>() {
		public ImUserChatConfig[] createArray(int size) {
			return new ImUserChatConfig[size];
		}

		// Protocol 12936 is the only value that yields an instance; anything else returns null.
		public ImUserChatConfig createInstance(int protocol) {
			if (protocol == 12936) {
				return new ImUserChatConfig();
			}
			return null;
		}
	};

	public static final Creator<ImUserChatConfig> CREATOR = new Creator<ImUserChatConfig>() {
		public ImUserChatConfig createFromParcel(Parcel source) {
			return new ImUserChatConfig(source);
		}

		public ImUserChatConfig[] newArray(int size) {
			return new ImUserChatConfig[size];
		}
	};

	@SerializedName("allShopsNotOpen")
	public boolean allShopsNotOpen;
	@SerializedName("hasPermission")
	public boolean hasPermission;
	@SerializedName("guideBubbleShow")
	public boolean guideBubbleShow;
	@SerializedName("functionAllSet")
	public boolean functionAllSet;
	@SerializedName("hint")
	public String hint;
	@SerializedName("pictureUrl")
	public String pictureUrl;
	@SerializedName("settingTitle")
	public String settingTitle;
	@SerializedName("settingLink")
	public String settingLink;

	public void decode(ArchiveDecoder archive) throws ArchiveException {

		while (true) {
			int key = archive.nextMemberKey();
			// A key of zero or less stops decoding. Unknown keys have their value skipped so the
			// next key is read from the right place. Four keys are read as booleans and four as
			// strings.
			if (key <= 0) {
				break;
			}

			switch (key) {
			case 2949:
				this.allShopsNotOpen = archive.readBoolean();
				break;

			case 7242:
				this.guideBubbleShow = archive.readBoolean();
				break;
			case 13879:
				this.hasPermission = archive.readBoolean();
				break;
			case 17703:
				this.pictureUrl = archive.readString();
				break;
			case 28247:
				this.settingLink = archive.readString();
				break;
			case 52721:
				this.settingTitle = archive.readString();
				break;
			case 57015:
				this.hint = archive.readString();
				break;
			case 58887:
				this.functionAllSet = archive.readBoolean();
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

	// Each value is preceded by its field tag; booleans are written as 1/0; -1 marks the end.
	public void writeToParcel(Parcel out, int flag) {
		
		// The Parcel order here differs from the case order in the readers. This works because
		// both readers dispatch on each tag, not on position.
		out.writeInt(2949);
		out.writeInt(this.allShopsNotOpen ? 1 : 0);
		out.writeInt(13879);
		out.writeInt(this.hasPermission ? 1 : 0);
		out.writeInt(7242);
		out.writeInt(this.guideBubbleShow ? 1 : 0);
		out.writeInt(58887);
		out.writeInt(this.functionAllSet ? 1 : 0);
		out.writeInt(57015);
		out.writeString(this.hint);
		out.writeInt(17703);
		out.writeString(this.pictureUrl);
		out.writeInt(52721);
		out.writeString(this.settingTitle);
		out.writeInt(28247);
		out.writeString(this.settingLink);

		out.writeInt(-1);
	}

	public ImUserChatConfig() {
	}

	private ImUserChatConfig(Parcel source) {

		while (true) {
			int key = source.readInt();
			// Only -1 ends the loop. The default branch consumes no value, so every tag written
			// above needs a matching case.
			if (key == -1) {
				break;
			}

			switch (key) {
			case 2949:
				// Only exactly 1 becomes true. Any other int is false; for example, a stored 2
				// decodes to false.
				this.allShopsNotOpen = (source.readInt() == 1);
				break;

			case 7242:
				this.guideBubbleShow = (source.readInt() == 1);
				break;
			case 13879:
				this.hasPermission = (source.readInt() == 1);
				break;
			case 17703:
				this.pictureUrl = source.readString();
				break;
			case 28247:
				this.settingLink = source.readString();
				break;
			case 52721:
				this.settingTitle = source.readString();
				break;
			case 57015:
				this.hint = source.readString();
				break;
			case 58887:
				this.functionAllSet = (source.readInt() == 1);
				break;
			default:
				break;
			}
		}
	}

	public static DPObject[] toDPObjectArray(ImUserChatConfig[] spList) {
        // Null or empty input returns null; a null element stays null at the same index of the
        // result.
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
        DPObject.Editor editor = new DPObject("ImUserChatConfig").edit();
		editor.put("guideBubbleShow", this.guideBubbleShow);
		editor.put("functionAllSet", this.functionAllSet);
		editor.put("hasPermission", this.hasPermission);
		editor.put("allShopsNotOpen", this.allShopsNotOpen);
		editor.put("hint", this.hint);
		editor.put("pictureUrl", this.pictureUrl);
		// Two keys, SettingTitle and SettingLink, are capitalised while the other six are lower
		// case. Lookups on the resulting DPObject must use these exact spellings.
		editor.put("SettingTitle", this.settingTitle);
		editor.put("SettingLink", this.settingLink);
        
		return editor.generate();
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
