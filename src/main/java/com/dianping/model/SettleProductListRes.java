/*
 * Wraps an array of SettleProductDo records and a separate integer count, for a keyed archive
 * stream or an Android Parcel. decode fills list by handing SettleProductDo.DECODER to readArray,
 * so each element is built and decoded by that class, and the Parcel path likewise delegates
 * elements to SettleProductDo.CREATOR. listSize is stored as received, and nothing here ties it to
 * list.length.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SettleProductListRes implements Parcelable, Decoding {

    static {
        b.a("09701d3efff0a3a377a9cdad031ac9cf");
    }

    public static final DecodingFactory<SettleProductListRes> DECODER = new DecodingFactory<SettleProductListRes>() {
        public SettleProductListRes[] createArray(int size) {
            return (new SettleProductListRes[size]);
        }

        public SettleProductListRes createInstance(int type) {
            // Any other type id gives null.
            if (type == 17530) {
                return (new SettleProductListRes());
            }
            return null;
        }

    };

    public static final Parcelable.Creator<SettleProductListRes> CREATOR = new Parcelable.Creator<SettleProductListRes>() {
        public SettleProductListRes createFromParcel(Parcel in) {
            return (new SettleProductListRes(in));
        }

        public SettleProductListRes[] newArray(int size) {
            return (new SettleProductListRes[size]);
        }

    };
    public SettleProductDo[] list;
    public int listSize;

    public void decode(Unarchiver decoder) throws ArchiveException {
        // This is the same key loop as the element class: it stops on a key of zero or less and
        // keeps defaults for absent keys, whatever order the keys arrive in.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 9370:
                    list = decoder.readArray(SettleProductDo.DECODER);
                    break;
                case 48593:
                    listSize = decoder.readInt();
                    break;
                default:
                    // Values under unknown keys are skipped whole, so decoding continues at the
                    // next key.
                    decoder.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return (0);
    }

    public void writeToParcel(Parcel out, int flags) {
        // writeTypedArray then writeInt must stay mirrored by createTypedArray then readInt in the
        // private constructor; a null list round-trips as null.
        out.writeTypedArray(list, flags);
        out.writeInt(listSize);
    }


    public SettleProductListRes() {
    }

    @SuppressWarnings("unchecked")
    private SettleProductListRes(Parcel in) {
        list = in.createTypedArray(SettleProductDo.CREATOR);
        listSize = in.readInt();
    }

}
