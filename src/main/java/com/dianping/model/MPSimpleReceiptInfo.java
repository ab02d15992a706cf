/*
 * Carries a receipt's serial number and integer id. decode fills them from an archive stream, and
 * CREATOR with the private constructor fills them from an Android Parcel that writeToParcel
 * produced. The two factories are named static nested classes, each held once in DECODER or
 * CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MPSimpleReceiptInfo implements Parcelable, Decoding {
    public static final DecodingFactory<MPSimpleReceiptInfo> DECODER = new DecoderFactory();
    public static final Creator<MPSimpleReceiptInfo> CREATOR = new ParcelCreator();
    public String serialNumber;
    public int receiptId;

    static class DecoderFactory implements DecodingFactory<MPSimpleReceiptInfo> {
        DecoderFactory() {
        }

        public MPSimpleReceiptInfo[] createArray(int count) {
            return new MPSimpleReceiptInfo[count];
        }

        public MPSimpleReceiptInfo createInstance(int hash) {
            // Only hash 7352 produces an instance, and any other value gives null.
            if (hash == 7352) {
                return new MPSimpleReceiptInfo();
            }
            return null;
        }
    }

    static class ParcelCreator implements Creator<MPSimpleReceiptInfo> {
        ParcelCreator() {
        }

        public MPSimpleReceiptInfo createFromParcel(Parcel in) {
            return new MPSimpleReceiptInfo(in);
        }

        public MPSimpleReceiptInfo[] newArray(int size) {
            return new MPSimpleReceiptInfo[size];
        }
    }

    static {
        b.a("8daeddaf67347f08d1f0c82aea249f0d");
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Loops over members until readMemberHash16 returns zero or below. For example, a stream
     * holding members 19571 and 56500 and then the end mark sets receiptId and serialNumber, then
     * returns. Any other member id is skipped with skipAnyObject.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            if (memberId <= 0) {
                return;
            }
            switch (memberId) {
                case 19571:
                    this.receiptId = decoder.readInt();
                    break;
                case 56500:
                    this.serialNumber = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        // serialNumber goes first and receiptId second, and the private constructor reads them in
        // this same order. The Parcel stores no field names, so position alone tells the values
        // apart; a null serialNumber survives the round trip as null.
        out.writeString(this.serialNumber);
        out.writeInt(this.receiptId);
    }

    public MPSimpleReceiptInfo() {}

    private MPSimpleReceiptInfo(Parcel in) {
        this.serialNumber = in.readString();
        this.receiptId = in.readInt();
    }
}
