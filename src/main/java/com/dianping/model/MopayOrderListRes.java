/*
 * Holds a title, an array of MopayOrderArrayDo rows, nextStartIndex and an isEnd flag, filled from
 * the archive stream by decode or from a Parcel. decode builds list through
 * MopayOrderArrayDo.DECODER, and the Parcel path builds it through MopayOrderArrayDo.CREATOR. That
 * class therefore decodes or unparcels each element itself.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MopayOrderListRes implements Parcelable, Decoding {

    static {
        b.a("7656c8df06d74a726d4fc2a239de6322");
    }

    public static final DecodingFactory<MopayOrderListRes> DECODER = new DecodingFactory<MopayOrderListRes>() {
        public MopayOrderListRes[] createArray(int size) {
            return (new MopayOrderListRes[size]);
        }

        public MopayOrderListRes createInstance(int type) {
            // Only tag 0x7947 creates an instance; any other tag gives null.
            if (type == 0x7947) {
                return new MopayOrderListRes();
            }
            return null;
        }

    };
    public static final Parcelable.Creator<MopayOrderListRes> CREATOR = new Parcelable.Creator<MopayOrderListRes>() {

        public MopayOrderListRes[] newArray(int size) {
            return (new MopayOrderListRes[size]);
        }

        public MopayOrderListRes createFromParcel(Parcel source) {
            return new MopayOrderListRes(source);
        }

    };
    public boolean isEnd;
    public MopayOrderArrayDo[] list;
    public int nextStartIndex;
    public String title;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder)
            throws ArchiveException
    {
        while (true) {
            int memType = decoder.readMemberHash16();
            if (memType <= 0) {
                return;
            }
            switch (memType) {
            case 0xf0b:
                // isEnd is read with readBoolean from the stream, but the Parcel path stores it as
                // an int.
                this.isEnd = decoder.readBoolean();
                break;
            case 0x249a:
                this.list = decoder.readArray(MopayOrderArrayDo.DECODER);
                break;
            case 0x5703:
                this.nextStartIndex = decoder.readInt();
                break;
            case 0x36e9:
                this.title = decoder.readString();
                break;
            default:
                decoder.skipAnyObject();
                break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        // written as a typed array so that createTypedArray can read it back
        parcel.writeTypedArray(list, flags);
        parcel.writeInt(nextStartIndex);
        // The boolean goes into the Parcel as 1 for true and 0 for false, and the constructor
        // turns it back into isEnd.
        if (isEnd)
            parcel.writeInt(1);
        else
            parcel.writeInt(0);
    }

    public MopayOrderListRes() {
    }

    /**
     * Reads title, list and nextStartIndex, then the isEnd int, in the same order writeToParcel
     * used.
     */
    private MopayOrderListRes(Parcel in) {
        title = in.readString();
        list = in.createTypedArray(MopayOrderArrayDo.CREATOR);
        nextStartIndex = in.readInt();
        // Any value other than 1, including 0, leaves isEnd false. For example, a true that was
        // written arrives as 1 and sets isEnd to true.
        isEnd = false;
        if (in.readInt() == 1)
            isEnd = true;
    }
}
