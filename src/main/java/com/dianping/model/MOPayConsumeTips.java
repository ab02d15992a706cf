/*
 * Wraps a single string array of refund tips, filled either from an Unarchiver member or from a
 * Parcel. Both paths carry the array whole, so element order is kept.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MOPayConsumeTips implements Parcelable, Decoding {

    static {
        b.a("29c017c6ef34e62e8ba00d25fdf9f4df");
    }

    public static final DecodingFactory<MOPayConsumeTips> DECODER = new DecodingFactory<MOPayConsumeTips>() {
        @Override
        public MOPayConsumeTips[] createArray(int size) {
            return new MOPayConsumeTips[size];
        }

        @Override
        public MOPayConsumeTips createInstance(int type) {
            // Only type 28285 creates an instance; any other type code yields null.
            if (type == 28285) {
                return new MOPayConsumeTips();
            }
            return null;
        }
    };

    public static final Creator<MOPayConsumeTips> CREATOR = new Creator<MOPayConsumeTips>() {
        @Override
        public MOPayConsumeTips createFromParcel(Parcel source) {
            return new MOPayConsumeTips(source);
        }

        @Override
        public MOPayConsumeTips[] newArray(int size) {
            return new MOPayConsumeTips[size];
        }
    };

    /**
	 * 退款温馨提示
	 */
    public String[] list;

    public MOPayConsumeTips() {
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0) {
                // Stops at the first key that is zero or below; if key 9370 never appears, list
                // stays null rather than empty.
                break;
            }
            switch (hash16) {
                case 9370:
                    list = unarchiver.readStringArray();
                    break;
                default:
                    // Any other member is skipped, so a later 9370 key can still be found.
                    unarchiver.skipAnyObject();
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
        // writeStringArray writes a length before the elements and marks a null array, so
        // createStringArray returns null instead of an empty array.
        dest.writeStringArray(this.list);
    }

    private MOPayConsumeTips(Parcel src) {
        this.list = src.createStringArray();
    }
}
