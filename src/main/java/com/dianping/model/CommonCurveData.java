/*
 * Holds a left and a right CommonPairDo plus an array of CommonCurveNodeDo, decoded from an
 * archive stream or rebuilt from a Parcel. decode() fills the three fields by member hash on an
 * instance made by DECODER. The Parcel path writes rightPair, then leftPair, then the node array,
 * and the private constructor reads them back in that same order. Fields missing from the archive
 * stay null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class CommonCurveData implements Parcelable, Decoding {
    static {
        b.a("e8d0fdd8c6763974b0672e79f991509b");
    }

    public static final DecodingFactory<CommonCurveData> DECODER = new DecodingFactory<CommonCurveData>() {
        public CommonCurveData[] createArray(int size) {
            return new CommonCurveData[size];
        }

        // Any type code other than 36686 gets null instead of an instance.
        public CommonCurveData createInstance(int type) {
            if (type == 36686) {
                return new CommonCurveData();
            }

            return null;
        }
    };
    public static final Parcelable.Creator<CommonCurveData> CREATOR = new Parcelable.Creator<CommonCurveData>() {
        public CommonCurveData createFromParcel(Parcel in) {
            return new CommonCurveData(in);
        }

        public CommonCurveData[] newArray(int size) {
            return new CommonCurveData[size];
        }
    };

    public CommonPairDo leftPair;
    public CommonCurveNodeDo[] curveNodeDoList;
    public CommonPairDo rightPair;

    public CommonCurveData() {
    }

    /**
     * Loops until the member hash is zero or negative. Both pair members go through
     * CommonPairDo.DECODER and the node list through CommonCurveNodeDo.DECODER. Unknown hashes are
     * skipped whole, so their data never lands in a field.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();

            if (hash16 > 0) {
                switch (hash16) {
                    default:
                        unarchiver.skipAnyObject();
                        break;
                    case 5604:
                        this.leftPair = unarchiver.readObject(CommonPairDo.DECODER);
                        break;
                    case 7930:
                        this.curveNodeDoList = unarchiver.readArray(CommonCurveNodeDo.DECODER);
                        break;
                    case 21279:
                        this.rightPair = unarchiver.readObject(CommonPairDo.DECODER);
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * rightPair is read before leftPair, the reverse of their field order, because writeToParcel
     * writes them that way. Since both have the same type, swapping these two lines would silently
     * exchange the pairs instead of failing.
     */
    private CommonCurveData(Parcel in) {
        this.rightPair = (CommonPairDo) in.readParcelable(new SingleClassLoader(CommonPairDo.class));
        this.leftPair = (CommonPairDo) in.readParcelable(new SingleClassLoader(CommonPairDo.class));
        this.curveNodeDoList = in.createTypedArray(CommonCurveNodeDo.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the object's class with its data, which readParcelable resolves
        // through the class loader passed on the read side.
        dest.writeParcelable(this.rightPair, flags);
        dest.writeParcelable(this.leftPair, flags);
        dest.writeTypedArray(this.curveNodeDoList, flags);
    }
}
