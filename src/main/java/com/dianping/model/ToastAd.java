/*
 * Describes a toast with an int subtype, a button flag, a nested ButtonAd and PicAd, and an int
 * delivery id. decode reads the nested objects through their own DECODER factories. writeToParcel
 * and the private constructor carry the same five values through a Parcel in one order.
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
public class ToastAd implements Parcelable, ArchiveDecodable {

	static {
		PaladinResources.record("e855a023f2bac9ed872e8c70fb106e37");
	}

	public static final ArchiveFactory<ToastAd> DECODER = new ArchiveFactory<ToastAd>() {

		@Override
		public ToastAd[] createArray(int size) {
			return new ToastAd[size];
		}

		@Override
		public ToastAd createInstance(int token) {
			switch (token) {
			case 0x5608:
				return new ToastAd();
			}
			return null;
		}

	};

	public static final Creator<ToastAd> CREATOR = new Creator<ToastAd>() {

		@Override
		public ToastAd createFromParcel(Parcel source) {
			return new ToastAd(source);
		}

		@Override
		public ToastAd[] newArray(int size) {
			return new ToastAd[size];
		}

	};

	public int subType;
	public boolean hasBtn;
	public ButtonAd button;
	public PicAd pic;
	public int deliveryId;

	@Override
	public void decode(ArchiveDecoder filter) throws ArchiveException {
		while (true) {
			int token = filter.nextToken();
			if (token <= 0)
				return;
			switch (token) {
			case 0x313A:
				subType = filter.readInt();
				break;
			case 0x8266:
				hasBtn = filter.readBoolean();
				break;
			case 0x8AD0:
				// readObject builds the nested ButtonAd through ButtonAd.DECODER; button stays
				// null if its token is absent, whatever hasBtn says.
				button = filter.readObject(ButtonAd.DECODER);
				break;
			case 0xB18B:
				pic = filter.readObject(PicAd.DECODER);
				break;
			case 0xB812:
				deliveryId = filter.readInt();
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
		dest.writeInt(this.subType);
		// Booleans go out as 1 or 0; the constructor maps any value other than 1 back to false.
		dest.writeInt(this.hasBtn ? 1 : 0);
		dest.writeParcelable(this.button, flags);
		dest.writeParcelable(this.pic, flags);
		dest.writeInt(this.deliveryId);
	}

	public ToastAd() {
	}

	private ToastAd(Parcel in) {
		this.subType = in.readInt();
		this.hasBtn = in.readInt() == 1;
		// readParcelable resolves the class name stored by writeParcelable with the given loader;
		// a null button written there reads back as null.
		this.button = in.readParcelable(new SingleClassLoader(ButtonAd.class));
		this.pic = in.readParcelable(new SingleClassLoader(PicAd.class));
		this.deliveryId = in.readInt();
	}

}
