/*
 * Wraps a single array of CommonCurveNodeDo so it can be decoded from an archive stream or passed
 * through a Parcel. decode() fills the array from an instance made by DECODER. writeToParcel and
 * the private constructor carry only that array, as a typed array. If the archive has no matching
 * member, the array stays null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class CommonCurveNodeDoList implements Parcelable, Decoding {
    static {
        b.a("097b19644b44f31574b78f47318d2093");
    }

    public static final DecodingFactory<CommonCurveNodeDoList> DECODER = new DecodingFactory<CommonCurveNodeDoList>() {
        public CommonCurveNodeDoList[] createArray(int size) {
            return new CommonCurveNodeDoList[size];
        }

        public CommonCurveNodeDoList createInstance(int type) {
            // Returns an instance only for type code 25789, and null for any other code.
            if (type == 25789) {
                return new CommonCurveNodeDoList();
            }

            return null;
        }
    };
    public static final Parcelable.Creator<CommonCurveNodeDoList> CREATOR = new Parcelable.Creator<CommonCurveNodeDoList>() {
        public CommonCurveNodeDoList createFromParcel(Parcel in) {
            return new CommonCurveNodeDoList(in);
        }

        public CommonCurveNodeDoList[] newArray(int size) {
            return new CommonCurveNodeDoList[size];
        }
    };

    public CommonCurveNodeDo[] curveNodeDoList;

    public CommonCurveNodeDoList() {
    }

    /**
     * The loop stops at the first hash that is zero or negative. Hash 7930 reads the node array,
     * and every other hash skips its value so the stream stays aligned.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();

            if (hash16 > 0) {
                switch (hash16) {
                    default:
                        unarchiver.skipAnyObject();
                        break;
                    case 7930:
                        this.curveNodeDoList = unarchiver.readArray(CommonCurveNodeDo.DECODER);
                        break;
                }
            } else {
                return;
            }
        }
    }

    private CommonCurveNodeDoList(Parcel in) {
        // Rebuilds the array with CommonCurveNodeDo.CREATOR, mirroring the writeTypedArray call in
        // writeToParcel.
        this.curveNodeDoList = in.createTypedArray(CommonCurveNodeDo.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this.curveNodeDoList, flags);
    }
}
