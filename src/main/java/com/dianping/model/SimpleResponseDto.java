/*
 * Holds a plain result with a boolean status and a message string. decode fills both from an
 * archive stream by member hash. writeToParcel and the private constructor carry them through a
 * Parcel, encoding the boolean as an int.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SimpleResponseDto implements Parcelable, Decoding {
	static {
		b.a("4491f51de283422e33dc0b0689f23f86");
	}

	public static final DecodingFactory<SimpleResponseDto> DECODER = new DecodingFactory<SimpleResponseDto>() {
		public SimpleResponseDto[] createArray(int size) {
			return new SimpleResponseDto[size];
		}

		public SimpleResponseDto createInstance(int type) {
			// Any other type code returns null.
			if (type == 8685) {
				return new SimpleResponseDto();
			} else {
				return null;
			}
		}
	};

	public static final Parcelable.Creator<SimpleResponseDto> CREATOR = new Parcelable.Creator<SimpleResponseDto>() {
		public SimpleResponseDto createFromParcel(Parcel in) {
			return new SimpleResponseDto(in);
		}

		public SimpleResponseDto[] newArray(int size) {
			return new SimpleResponseDto[size];
		}
	};

	public boolean status;
	
	public String message;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		// Stops at a hash of zero or below; hashes other than the two handled here are skipped,
		// and a missing status stays false.
		while (true) {
			int flag = decoder.readMemberHash16();
			if (flag <= 0) {
				return;
			}
			if (flag != 3012) {
				if (flag != 10272) {
					decoder.skipAnyObject();
				} else {
					status = decoder.readBoolean();
				}
			} else {
				message = decoder.readString();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Example: status true writes 1, and reading 1 == 1 gives true; any other int read back,
		// such as 0, gives false.
		out.writeInt(status ? 1 : 0);
		out.writeString(message);
	}

	public SimpleResponseDto() {
	}

	private SimpleResponseDto(Parcel in) {
		// Must read in the same order as writeToParcel: the status int first, then message.
		status = in.readInt() == 1;
		message = in.readString();
	}
}
