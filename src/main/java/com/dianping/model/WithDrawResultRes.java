/*
 * Carries a numeric code, a message and a detail reason, decoded from a server archive or restored
 * from an Android Parcel. decode fills fields by matching member keys against fixed constants.
 * writeToParcel and the private Parcel constructor share their own field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class WithDrawResultRes implements Parcelable, Decoding{


    public String detailReason;
    public String msg;
    public int code;


    static {
        b.a("510debed826f33120b69e5ffd8d6544a");
    }


    public static final DecodingFactory<WithDrawResultRes> DECODER = new DecodingFactory<WithDrawResultRes>() {


        @Override
        public WithDrawResultRes[] createArray(int size){
            return new WithDrawResultRes[size];
        }


        @Override
        public WithDrawResultRes createInstance(int type){
            switch(type){
                // Only type code 50399 produces an instance; every other code returns null.
                case 50399:
                    return new WithDrawResultRes();
            }


            return null;
        }
    };


    public static final Parcelable.Creator<WithDrawResultRes> CREATOR = new Parcelable.Creator<WithDrawResultRes>() {


        @Override
        public WithDrawResultRes createFromParcel(Parcel parcel){
            return new WithDrawResultRes(parcel);
        }


        @Override
        public WithDrawResultRes[] newArray(int size){
            return new WithDrawResultRes[size];
        }
    };


    public void decode(Unarchiver decoder) throws ArchiveException {
        while(true){
            int key = decoder.readMemberHash16();
            // Reading stops at the first non-positive key; an absent code stays 0 and absent
            // strings stay null.
            if(key <= 0){
                break;
            }


            switch(key){
                case 8749:
                    this.code = decoder.readInt();
                    break;
                case 12128:
                    this.msg = decoder.readString();
                    break;
                case 36051:
                    this.detailReason = decoder.readString();
                    break;
                default:
                    // Values under unrecognised keys are skipped so the next key is read from the
                    // right position.
                    decoder.skipAnyObject();
            }
        }
    }


    /**
     * This Parcel order differs from the decode order, which is fine because only the Parcel
     * constructor reads this layout; it must read detailReason, msg, code in this same sequence.
     */
    public void writeToParcel(Parcel out, int flags){
        out.writeString(detailReason);
        out.writeString(msg);
        out.writeInt(code);
    }


    public int describeContents(){
        return 0;
    }


    public WithDrawResultRes(){
    }


    private WithDrawResultRes(Parcel in){
        this.detailReason = in.readString();
        this.msg = in.readString();
        this.code = in.readInt();
    }
}
