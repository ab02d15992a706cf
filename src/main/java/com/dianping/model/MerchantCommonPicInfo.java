/*
 * Holds a boolean status and a string message. decode reads them from a tagged archive stream once
 * DECODER has returned an empty instance for token 24232. CREATOR and writeToParcel move the same
 * two values through an Android Parcel, message first and then status as an int.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class MerchantCommonPicInfo implements Parcelable, ArchiveDecodable
{
    static {
        PaladinResources.register("f0b8ed498f29f19f1819929c447e47c6");
    }

    public static final ArchiveFactory<MerchantCommonPicInfo> DECODER = new ArchiveFactory<MerchantCommonPicInfo>() {
        @Override
        public MerchantCommonPicInfo[] createArray(final int length) {
            return new MerchantCommonPicInfo[length];
        }
        
        @Override
        public MerchantCommonPicInfo createInstance(final int token) {
            // Token 24232 is the only one accepted; anything else returns null.
            if (token == 24232) {
                return new MerchantCommonPicInfo();
            }
            return null;
        }
    };
    public static final Creator<MerchantCommonPicInfo> CREATOR = new Creator<MerchantCommonPicInfo>() {
        @Override
        public MerchantCommonPicInfo createFromParcel(final Parcel in) {
            return new MerchantCommonPicInfo(in);
        }
        
        @Override
        public MerchantCommonPicInfo[] newArray(final int size) {
            return new MerchantCommonPicInfo[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void decode(final ArchiveDecoder in) throws ArchiveException {
        // Only tags 10272 and 3012 are stored; other tag values are skipped. The loop stops when
        // nextTag returns zero or less. If neither tag arrives, status stays false and message
        // stays null.
        while (true) {
            final int tag = in.nextTag();
            if (tag <= 0) {
                break;
            }
            switch (tag) {
                case 10272: {
                    this.status = in.readBoolean();
                    continue;
                }
                case 3012: {
                    this.message = in.readString();
                    continue;
                }
                default: {
                    in.skipValue();
                    continue;
                }
            }
        }
    }
    
    /**
     * The message string comes first and the status int second, as writeToParcel writes them.
     * Reversing only one side would make the string read consume bytes that belong to the int.
     */
    private MerchantCommonPicInfo(final Parcel in) {
        this.message = in.readString();
        // The value 1 becomes true and any other int becomes false.
        this.status = (in.readInt() == 1);
    }
    
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(this.message);
        out.writeInt(this.status ? 1 : 0);
    }
    
    public MerchantCommonPicInfo() {
    }
    
    public boolean status;
    public String message;
}
