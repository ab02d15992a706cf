/*
 * Carries successSerialNumberList, an array of plain strings, decoded from an archive stream or
 * carried through a Parcel. Unlike the list wrappers, it needs no element factory, because strings
 * are read and written directly.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SuperVerifyResponse implements Parcelable, Decoding {
	static {
		b.a("f643114f9ceefc47b14a8d6ff658149c");
	}

	public static final DecodingFactory<SuperVerifyResponse> DECODER = new DecodingFactory<SuperVerifyResponse>() {
		public SuperVerifyResponse[] createArray(int size) {
			return new SuperVerifyResponse[size];
		}

		public SuperVerifyResponse createInstance(int type) {
			// Any other type code yields null.
			if (type == 60371) {
				return new SuperVerifyResponse();
			} else {
				return null;
			}
		}
	};

	public static final Parcelable.Creator<SuperVerifyResponse> CREATOR = new Parcelable.Creator<SuperVerifyResponse>() {
		public SuperVerifyResponse createFromParcel(Parcel in) {
			return new SuperVerifyResponse(in);
		}

		public SuperVerifyResponse[] newArray(int size) {
			return new SuperVerifyResponse[size];
		}
	};

	public String[] successSerialNumberList;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int flag = decoder.readMemberHash16();
			// Decoding stops at a hash of zero or below.
			if (flag <= 0) {
				return;
			}
			// Only one member is kept; others are skipped, and the array stays null if its hash
			// never arrives.
			if (flag != 57352) {
				decoder.skipAnyObject();
			} else {
				successSerialNumberList = decoder.readStringArray();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// writeStringArray and createStringArray form a matched pair; a null array is written as a
		// marker and comes back as null.
		out.writeStringArray(successSerialNumberList);
	}

	public SuperVerifyResponse() {
	}

	private SuperVerifyResponse(Parcel in) {
		successSerialNumberList = in.createStringArray();
	}
}
