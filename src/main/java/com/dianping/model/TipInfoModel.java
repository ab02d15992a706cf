/*
 * Holds a link and a description as strings, filled from a token-keyed archive by decode or
 * restored from a Parcel. TipInfoList reads arrays of it through DECODER and CREATOR.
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
public class TipInfoModel implements Parcelable, ArchiveDecodable {

	static {
		PaladinResources.record("b99deaaa0153b2178504ea1169eaf7c0");
	}

	public static final ArchiveFactory<TipInfoModel> DECODER = new ArchiveFactory<TipInfoModel>() {

		@Override
		public TipInfoModel[] createArray(int size) {
			return new TipInfoModel[size];
		}

		@Override
		public TipInfoModel createInstance(int token) {
			switch (token) {
			case 0xACF4:
				return new TipInfoModel();
			}
			return null;
		}

	};

	public static final Creator<TipInfoModel> CREATOR = new Creator<TipInfoModel>() {

		@Override
		public TipInfoModel createFromParcel(Parcel source) {
			return new TipInfoModel(source);
		}

		@Override
		public TipInfoModel[] newArray(int size) {
			return new TipInfoModel[size];
		}

	};

	public String link;
	public String desc;

	@Override
	public void decode(ArchiveDecoder filter) throws ArchiveException {
		while (true) {
			int token = filter.nextToken();
			if (token <= 0)
				return;
			switch (token) {
			case 0x243E:
				link = filter.readString();
				break;
			// Token 0x7291 is the same value UserGrade uses for its desc field; each type's decode
			// matches tokens only within its own switch, so the shared value does not mix them.
			case 0x7291:
				desc = filter.readString();
				break;
			// Unknown tokens are skipped whole, so link and desc are still found when other fields
			// are sent between them.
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
		dest.writeString(this.link);
		dest.writeString(this.desc);
	}

	public TipInfoModel() {
	}

	/**
	 * Reads link then desc, the same order writeToParcel writes them.
	 */
	private TipInfoModel(Parcel in) {
		this.link = in.readString();
		this.desc = in.readString();
	}

}
