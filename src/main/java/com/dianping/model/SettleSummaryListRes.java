/*
 * Wraps an array of SettleSummaryDo rows for transport from a keyed archive stream or through an
 * Android Parcel. decode passes SettleSummaryDo.DECODER to readArray so each element is created
 * and decoded by that class, and the Parcel path hands elements to SettleSummaryDo.CREATOR. Unlike
 * the other list wrappers here there is no count field, so list.length is the only size.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SettleSummaryListRes implements Parcelable, Decoding {

    static {
        b.a("241152117b1a21ea0a6ea4d75d42be7f");
    }

    public static final DecodingFactory<SettleSummaryListRes> DECODER = new DecodingFactory<SettleSummaryListRes>() {
        public SettleSummaryListRes[] createArray(int size) {
            return (new SettleSummaryListRes[size]);
        }

        public SettleSummaryListRes createInstance(int type) {
            // Any other type id returns null.
            if (type == 32415) {
                return (new SettleSummaryListRes());
            }
            return null;
        }

    };

    public static final Parcelable.Creator<SettleSummaryListRes> CREATOR = new Parcelable.Creator<SettleSummaryListRes>() {
        public SettleSummaryListRes createFromParcel(Parcel in) {
            return (new SettleSummaryListRes(in));
        }

        public SettleSummaryListRes[] newArray(int size) {
            return (new SettleSummaryListRes[size]);
        }

    };
    public SettleSummaryDo[] list;

    public void decode(Unarchiver decoder) throws ArchiveException {
        // If the stream ends without the list key, list stays null, so readers of list must allow
        // for null.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 9370:
                    list = decoder.readArray(SettleSummaryDo.DECODER);
                    break;
                default:
                    // Skipping unknown values keeps the next key read aligned.
                    decoder.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return (0);
    }

    public void writeToParcel(Parcel out, int flags) {
        // The typed array is the only Parcel content; a null list is written so that
        // createTypedArray gives null back.
        out.writeTypedArray(list, flags);
    }


    public SettleSummaryListRes() {
    }

    @SuppressWarnings("unchecked")
    private SettleSummaryListRes(Parcel in) {
        list = in.createTypedArray(SettleSummaryDo.CREATOR);
    }

}
