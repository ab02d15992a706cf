/*
 * Wraps an array of SalesContactsDo records together with two URL strings and a TipInfoList. It
 * decodes them from the archive by integer key and round-trips them through an Android Parcel in a
 * fixed field order. Nested values go through their own types' decoders and Parcel creators, so
 * the element formats are defined in those classes.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class SalesContactsList implements Parcelable, ArchiveDecodable {
    public SalesContactsDo[] list;
    public String myComplaintUrl;
    public String customerServiceUrl;
    public TipInfoList tip;

    static {
        PaladinResources.record("0efc57b0300d3cbdc0256c8b29fb4475");
    }

    public static final ArchiveFactory<SalesContactsList> DECODER = new ArchiveFactory<SalesContactsList>() {
        @Override
        public SalesContactsList[] createArray(int length) {
            return new SalesContactsList[length];
        }

        @Override
        public SalesContactsList createInstance(int type) {
            // Only type 61150 produces an instance; any other type yields null.
            if (type == 61150) {
                return new SalesContactsList();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<SalesContactsList> CREATOR = new Parcelable.Creator<SalesContactsList>() {
        @Override
        public SalesContactsList createFromParcel(Parcel in) {
            return new SalesContactsList(in);
        }

        @Override
        public SalesContactsList[] newArray(int length) {
            return new SalesContactsList[length];
        }
    };

    @Override
    public void decode(ArchiveDecoder filter) throws ArchiveException {
        while (true) {
            int key = filter.nextKey();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 12189:
                    this.myComplaintUrl = filter.readString();
                    break;
                case 22193:
                    this.customerServiceUrl = filter.readString();
                    break;
                case 9370:
                    // Each element of list is decoded through SalesContactsDo.DECODER, so that
                    // class's key table governs what the elements contain.
                    this.list = filter.readArray(SalesContactsDo.DECODER);
                    break;
                case 49306:
                    this.tip = filter.readObject(TipInfoList.DECODER);
                    break;
                default:
                    filter.skipValue();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeTypedArray pairs with createTypedArray in the constructor. The four writes and the
        // four reads must keep the same order, and tip is written with its class name so that
        // readParcelable can rebuild it.
        out.writeTypedArray(list, flags);
        out.writeString(myComplaintUrl);
        out.writeString(customerServiceUrl);
        out.writeParcelable(tip, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private SalesContactsList(Parcel in) {
        this.list = in.createTypedArray(SalesContactsDo.CREATOR);
        this.myComplaintUrl = in.readString();
        this.customerServiceUrl = in.readString();
        // The loader passed here is built for TipInfoList, which matches the declared type of tip.
        this.tip = in.readParcelable(new SingleClassLoader(TipInfoList.class));
    }

    /**
     * Leaves every field null until decode sets it.
     */
    public SalesContactsList() {
    }
}
