/*
 * Holds a list of denomination strings and a money type. They are filled either from a server
 * archive through decode or from an Android Parcel. DECODER builds instances for the archive
 * reader and CREATOR rebuilds them from a Parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class WelifePayAmountsDo implements Parcelable, Decoding{


    /**
     * 面额列表
     */
    public String[] amounts;
    /**
     * 用户购买的钱币类型
     */
    public String moneyType;


    static {
        b.a("eee577233111178125118dd68fef2ce0");
    }


    public static final DecodingFactory<WelifePayAmountsDo> DECODER = new DecodingFactory<WelifePayAmountsDo>() {


        @Override
        public WelifePayAmountsDo[] createArray(int size){
            return new WelifePayAmountsDo[size];
        }


        @Override
        public WelifePayAmountsDo createInstance(int type){
            // Only type code 18777 yields an instance; any other code returns null, so the caller
            // gets no object for that type.
            switch(type){
                case 18777:
                    return new WelifePayAmountsDo();
            }


            return null;
        }
    };


    public static final Parcelable.Creator<WelifePayAmountsDo> CREATOR = new Parcelable.Creator<WelifePayAmountsDo>() {


        @Override
        public WelifePayAmountsDo createFromParcel(Parcel parcel){
            return new WelifePayAmountsDo(parcel);
        }


        @Override
        public WelifePayAmountsDo[] newArray(int size){
            return new WelifePayAmountsDo[size];
        }
    };


    public void decode(Unarchiver decoder) throws ArchiveException {
        while(true){
            int key = decoder.readMemberHash16();
            // A non-positive key ends the member list, so members that never appear keep their
            // null defaults.
            if(key <= 0){
                break;
            }


            switch(key){
                case 31795:
                    this.amounts = decoder.readStringArray();
                    break;
                case 62133:
                    this.moneyType = decoder.readString();
                    break;
                default:
                    // The value under an unrecognised key is skipped rather than rejected, which
                    // keeps the reader aligned on the next key when the payload carries extra
                    // members.
                    decoder.skipAnyObject();
            }
        }
    }


    public void writeToParcel(Parcel out, int flags){
        // The order must match the Parcel constructor, array first and then the string; changing
        // one side alone would misread the data.
        out.writeStringArray(amounts);
        out.writeString(moneyType);
    }


    public int describeContents(){
        return 0;
    }


    public WelifePayAmountsDo(){
    }


    private WelifePayAmountsDo(Parcel in){
        this.amounts = in.createStringArray();
        this.moneyType = in.readString();
    }
}
