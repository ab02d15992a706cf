/*
 * Describes one chat conversation entry and converts it between a tagged archive, an Android
 * Parcel, a DPObject and JSON. The entry holds ids, a block value, chat and shop types, a shop
 * logo, the last message and its time string, an unread count, user details, a URL, a branch name
 * and a range time. Both readers loop over integer tags and route each one to its field, so the
 * writer's order need not match theirs. writeToParcel pairs each of the sixteen fields with its
 * tag and ends with -1, the terminator the Parcel constructor waits for. On a new object, fields
 * missing from the input keep 0 or null.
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

public class ImUserChatItem implements Parcelable, ArchiveDecodable, Serializable {
	static {
		PaladinResources.register("7eb02ea35bd8f27688975dc6f53323cb");
	}

	public static final ArchiveFactory<ImUserChatItem> DECODER = new ArchiveFactory<ImUserChatItem>() {
		public ImUserChatItem[] createArray(int size) {
			return new ImUserChatItem[size];
		}

		// Only protocol 9580 builds an instance; every other protocol returns null.
		public ImUserChatItem createInstance(int protocol) {
			if (protocol == 9580) {
				return new ImUserChatItem();
			}
			return null;
		}
	};

	public static final Creator<ImUserChatItem> CREATOR = new Creator<ImUserChatItem>() {
		public ImUserChatItem createFromParcel(Parcel source) {
			return new ImUserChatItem(source);
		}

		public ImUserChatItem[] newArray(int size) {
			return new ImUserChatItem[size];
		}
	};

	@SerializedName("blocked")
	public int blocked;
	@SerializedName("chatGroupId")
	public int chatGroupId;
	@SerializedName("chatType")
	public int chatType;
	@SerializedName("shopLogo")
	public String shopLogo;
	@SerializedName("shopType")
	public int shopType;
	@SerializedName("lastMessge")
	public String lastMessge;
	@SerializedName("lastMessgeTimeStr")
	public String lastMessgeTimeStr;
	@SerializedName("unReadNum")
	public int unReadNum;
	@SerializedName("shopId")
	public String shopId;
	@SerializedName("userId")
	public String userId;
	@SerializedName("fromShop")
	public String fromShop;
	@SerializedName("userFace")
	public String userFace;
	@SerializedName("userName")
	public String userName;
	@SerializedName("url")
	public String url;
	@SerializedName("branchName")
	public String branchName;
	@SerializedName("rangeTime")
	public int rangeTime;

	public void decode(ArchiveDecoder archive) throws ArchiveException {

		while (true) {
			int key = archive.nextMemberKey();
			// A key of zero or below ends decoding. Unknown keys are passed to skipValue so their
			// value is consumed before the next key is read.
			if (key <= 0) {
				break;
			}

			// The cases are sorted by tag value and cover the same sixteen tags as writeToParcel
			// and the Parcel constructor. Six fields are read as ints (blocked, shopType,
			// rangeTime, unReadNum, chatType, chatGroupId); the rest are strings.
			switch (key) {
			case 1051:
				this.lastMessgeTimeStr = archive.readString();
				break;
			case 8020:
				this.blocked = archive.readInt();
				break;
			case 14389:
				this.shopType = archive.readInt();
				break;
			case 19790:
				this.url = archive.readString();
				break;
			case 20249:
				this.userFace = archive.readString();
				break;
			case 23625:
				this.fromShop = archive.readString();
				break;
			case 29487:
				this.rangeTime = archive.readInt();
				break;
			case 31070:
				this.shopId = archive.readString();
				break;
			case 34843:
				this.branchName = archive.readString();
				break;
			case 36342:
				this.userId = archive.readString();
				break;
			case 37603:
				this.userName = archive.readString();
				break;
			case 41999:
				this.unReadNum = archive.readInt();
				break;
			case 51276:
				this.lastMessge = archive.readString();
				break;
			case 55125:
				this.chatType = archive.readInt();
				break;
			case 58019:
				this.shopLogo = archive.readString();
				break;
			case 60273:
				this.chatGroupId = archive.readInt();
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
		// Each int field is written with writeInt and each string with writeString. The
		// constructor must use the same method for the same tag, or every later tag is read from
		// the wrong bytes.
		out.writeInt(8020);
		out.writeInt(this.blocked);
		out.writeInt(60273);
		out.writeInt(this.chatGroupId);
		out.writeInt(55125);
		out.writeInt(this.chatType);
		out.writeInt(58019);
		out.writeString(this.shopLogo);
		out.writeInt(14389);
		out.writeInt(this.shopType);
		out.writeInt(51276);
		out.writeString(this.lastMessge);
		out.writeInt(1051);
		out.writeString(this.lastMessgeTimeStr);
		out.writeInt(41999);
		out.writeInt(this.unReadNum);
		out.writeInt(31070);
		out.writeString(this.shopId);
		out.writeInt(36342);
		out.writeString(this.userId);
		out.writeInt(23625);
		out.writeString(this.fromShop);
		out.writeInt(20249);
		out.writeString(this.userFace);
		out.writeInt(37603);
		out.writeString(this.userName);
		out.writeInt(19790);
		out.writeString(this.url);
		out.writeInt(34843);
		out.writeString(this.branchName);
		out.writeInt(29487);
		out.writeInt(this.rangeTime);

		out.writeInt(-1);
	}

	public ImUserChatItem() {
	}

	private ImUserChatItem(Parcel source) {

		while (true) {
			int key = source.readInt();
			// The loop ends only at the -1 written last. The default branch consumes no value, so
			// every tag written by writeToParcel needs a case below.
			if (key == -1) {
				break;
			}

			switch (key) {
			case 1051:
				this.lastMessgeTimeStr = source.readString();
				break;
			case 8020:
				this.blocked = source.readInt();
				break;
			case 14389:
				this.shopType = source.readInt();
				break;
			case 19790:
				this.url = source.readString();
				break;
			case 20249:
				this.userFace = source.readString();
				break;
			case 23625:
				this.fromShop = source.readString();
				break;
			case 29487:
				this.rangeTime = source.readInt();
				break;
			case 31070:
				this.shopId = source.readString();
				break;
			case 34843:
				this.branchName = source.readString();
				break;
			case 36342:
				this.userId = source.readString();
				break;
			case 37603:
				this.userName = source.readString();
				break;
			case 41999:
				this.unReadNum = source.readInt();
				break;
			case 51276:
				this.lastMessge = source.readString();
				break;
			case 55125:
				this.chatType = source.readInt();
				break;
			case 58019:
				this.shopLogo = source.readString();
				break;
			case 60273:
				this.chatGroupId = source.readInt();
				break;
			default:
				break;
			}
		}
	}

	public static DPObject[] toDPObjectArray(ImUserChatItem[] spList) {
        // Null or empty input gives null, not an empty array; a null element stays null at its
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
        DPObject.Editor editor = new DPObject("ImUserChatItem").edit();
		// Only blocked and chatGroupId keep lower-case keys, and the other fourteen are
		// capitalised. Code reading this DPObject must use these spellings rather than the JSON
		// names.
		editor.put("blocked", this.blocked);
		editor.put("chatGroupId", this.chatGroupId);
		editor.put("ChatType", this.chatType);
		editor.put("ShopLogo", this.shopLogo);
		editor.put("ShopType", this.shopType);
		editor.put("LastMessge", this.lastMessge);
		editor.put("LastMessgeTimeStr", this.lastMessgeTimeStr);
		editor.put("UnReadNum", this.unReadNum);
		editor.put("ShopId", this.shopId);
		editor.put("UserId", this.userId);
		editor.put("FromShop", this.fromShop);
		editor.put("UserFace", this.userFace);
		editor.put("UserName", this.userName);
		editor.put("Url", this.url);
		editor.put("BranchName", this.branchName);
		editor.put("RangeTime", this.rangeTime);

		return editor.generate();
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
