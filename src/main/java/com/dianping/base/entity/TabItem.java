/*
 * Describes one tab: its title, its selected and unselected image ids kept as strings, a
 * superscript flag and further string fields, and can be written to a Parcel. Only the title, both
 * ids, the flag and elementId are parcelled; moduleName, cid, bidView and bidTap are lost across a
 * Parcel.
 */
package com.dianping.base.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

public class TabItem implements Parcelable {

	public TabItem(String tabTitle, boolean isShowSuperscript, int selectedResId, int dissclectedResId) {
		this.tabTitle = tabTitle;
		this.isShowSuperscript = isShowSuperscript;
		// Int resource ids become strings, so 42 is stored as "42".
		this.selectedResId = selectedResId + "";
		this.disseclectedResId = dissclectedResId + "";
	}

	/** A tab with no superscript (the form the older tab screens use). */
	public TabItem(String tabTitle, int selectedResId, int dissclectedResId) {
		this(tabTitle, false, selectedResId, dissclectedResId);
	}

	public TabItem(String tabTitle, boolean isShowSuperscript, String selectedResId, String dissclectedResId) {
		this.tabTitle = tabTitle;
		this.isShowSuperscript = isShowSuperscript;
		this.selectedResId = selectedResId;
		this.disseclectedResId = dissclectedResId;
	}

	private TabItem(Parcel source) {
		tabTitle = source.readString();
		selectedResId = source.readString();
		disseclectedResId = source.readString();
		// The flag travels as a one-element boolean array; the array passed to readBooleanArray
		// must have the same length as the one written.
		boolean[] temp = new boolean[1];
		source.readBooleanArray(temp);
		isShowSuperscript = temp[0];
		elementId = source.readString();
	}

	static {
		b.a("5e5487ef894ddef90842711da8b37948");
	}

	public static final Creator<TabItem> CREATOR = new Creator<TabItem>() {

		@Override
		public TabItem createFromParcel(Parcel source) {
			return new TabItem(source);
		}

		@Override
		public TabItem[] newArray(int size) {
			return new TabItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tabTitle);
		dest.writeString(selectedResId);
		dest.writeString(disseclectedResId);
		// The order must match the Parcel constructor: title, selected id, unselected id, flag,
		// elementId.
		dest.writeBooleanArray(new boolean[] { isShowSuperscript });
		dest.writeString(elementId);
	}

	public String tabTitle;

	public String selectedResId = "";

	public String disseclectedResId = "";

	public boolean isShowSuperscript;

	public String moduleName;

	public String cid;

	public String bidView;

	public String bidTap;

	public String elementId = "";
}
