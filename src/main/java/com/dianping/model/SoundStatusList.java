/*
 * Wraps an array of PushStatus entries decoded from a token-keyed archive or restored from a
 * Parcel. decode hands element decoding to PushStatus.DECODER, and the Parcel path relies on
 * PushStatus.CREATOR, so both element formats are defined in PushStatus.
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
public class SoundStatusList implements Parcelable, ArchiveDecodable {

	static {
		PaladinResources.record("5fdd2ceec9c33da71b125dd2209d5abe");
	}

	public static final ArchiveFactory<SoundStatusList> DECODER = new ArchiveFactory<SoundStatusList>() {

		@Override
		public SoundStatusList[] createArray(int size) {
			return new SoundStatusList[size];
		}

		@Override
		public SoundStatusList createInstance(int token) {
			switch (token) {
			case 0x518E:
				return new SoundStatusList();
			}
			return null;
		}

	};

	public static final Creator<SoundStatusList> CREATOR = new Creator<SoundStatusList>() {

		@Override
		public SoundStatusList createFromParcel(Parcel source) {
			return new SoundStatusList(source);
		}

		@Override
		public SoundStatusList[] newArray(int size) {
			return new SoundStatusList[size];
		}

	};

	public PushStatus[] list;

	@Override
	public void decode(ArchiveDecoder filter) throws ArchiveException {
		while (true) {
			int token = filter.nextToken();
			// A token of zero or less ends this object; if the list token never appears, list
			// stays null.
			if (token <= 0)
				return;
			switch (token) {
			case 0x249A:
				list = filter.readArray(PushStatus.DECODER);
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
		// writeTypedArray writes the length, or -1 for a null array, and then each element;
		// createTypedArray in the constructor reads that back with PushStatus.CREATOR.
		dest.writeTypedArray(this.list, flags);
	}

	public SoundStatusList() {
	}

	private SoundStatusList(Parcel in) {
		this.list = in.createTypedArray(PushStatus.CREATOR);
	}

}
