/*
 * Carries the array of ShopItemDo entries for a shop selection, filled from an archive stream by
 * decode or rebuilt from a Parcel. Both paths hand per-element work to ShopItemDo: decode passes
 * ShopItemDo.DECODER to readArray, and the Parcel path uses ShopItemDo.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

/**
 * @info 分店列表接口返回数据
 */
public class ShopSelectionDo implements Parcelable, Decoding {
	static {
		b.a("2c88271d2c7eb878366d3cc1b421497c");
	}

	public static final DecodingFactory<ShopSelectionDo> DECODER = new DecodingFactory<ShopSelectionDo>() {
		public ShopSelectionDo[] createArray(int size) {
			return new ShopSelectionDo[size];
		}

		public ShopSelectionDo createInstance(int type) {
			// Any type code other than this one yields null instead of an instance.
			if (type == 27600) {
				return new ShopSelectionDo();
			} else {
				return null;
			}
		}
	};

	public static final Parcelable.Creator<ShopSelectionDo> CREATOR = new Parcelable.Creator<ShopSelectionDo>() {
		public ShopSelectionDo createFromParcel(Parcel in) {
			return new ShopSelectionDo(in);
		}

		public ShopSelectionDo[] newArray(int size) {
			return new ShopSelectionDo[size];
		}
	};

	public ShopItemDo[] shopItemDoList;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		// A hash of zero or below ends decoding; every hash but the one for shopItemDoList is
		// skipped, so the array stays null if that member is absent.
		while (true) {
			int flag = decoder.readMemberHash16();
			if (flag <= 0) {
				return;
			}
			if (flag != 9761) {
				decoder.skipAnyObject();
			} else {
				shopItemDoList = decoder.readArray(ShopItemDo.DECODER);
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Must stay paired with createTypedArray in the private constructor so the Parcel bytes
		// line up.
		out.writeTypedArray(shopItemDoList, flags);
	}

	public ShopSelectionDo() {
	}

	private ShopSelectionDo(Parcel in) {
		shopItemDoList = in.createTypedArray(ShopItemDo.CREATOR);
	}
}
