/*
 * Holds five string fields and transfers them in two ways. decode assigns each field when its
 * 16-bit member hash appears in an Unarchiver stream. writeToParcel and the private Parcel
 * constructor copy the fields through an Android Parcel in one fixed order. DECODER creates
 * instances only for type code 4508, and CREATOR rebuilds them from a Parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ShopAdviseDetail implements Parcelable, Decoding {

    static {
        b.a("307b53c071647b63c1b9ce55a1f3ba08");
    }

    /**
     * Any type code other than 4508 yields null from createInstance instead of an empty
     * ShopAdviseDetail.
     */
    public static final DecodingFactory<ShopAdviseDetail> DECODER = new DecodingFactory<ShopAdviseDetail>() {
        @Override
        public ShopAdviseDetail[] createArray(int size) {
            return new ShopAdviseDetail[size];
        }

        @Override
        public ShopAdviseDetail createInstance(int type) {
            if (type == 4508) {
                return new ShopAdviseDetail();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<ShopAdviseDetail> CREATOR = new Parcelable.Creator<ShopAdviseDetail>() {
        @Override
        public ShopAdviseDetail createFromParcel(Parcel in) {
            return new ShopAdviseDetail(in);
        }

        @Override
        public ShopAdviseDetail[] newArray(int size) {
            return new ShopAdviseDetail[size];
        }
    };


    public String adviseAction;
    public String adviseType;
    public String actionURL;
    public String adviseID;
    public String adviseDesc;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Decoding stops at the first key that is zero or negative; any of the five strings whose
        // key is absent stays null.
        while (true) {
            int index = decoder.readMemberHash16();
            if (index <= 0) {
                break;
            } else if (index == 2903) {
                adviseID = decoder.readString();
            } else if (index == 13434) {
                actionURL = decoder.readString();
            } else if (index == 22078) {
                adviseDesc = decoder.readString();
            } else if (index == 58860) {
                adviseType = decoder.readString();
            } else if (index == 60339) {
                adviseAction = decoder.readString();
            } else {
                // Skipping the value of an unknown key keeps the stream aligned on the next member
                // hash, so extra fields sent in the stream do not break decoding.
                decoder.skipAnyObject();
            }
        }
    }

    /**
     * This order (adviseAction, adviseType, actionURL, adviseID, adviseDesc) must match
     * writeToParcel; decode tests keys in a different order, which is harmless because there keys
     * are matched by value, not position.
     */
    private ShopAdviseDetail(Parcel in) {
        adviseAction = in.readString();
        adviseType = in.readString();
        actionURL = in.readString();
        adviseID = in.readString();
        adviseDesc = in.readString();
    }

    public ShopAdviseDetail() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeString accepts null, and readString returns null for it, so unset fields survive
        // the round trip.
        out.writeString(adviseAction);
        out.writeString(adviseType);
        out.writeString(actionURL);
        out.writeString(adviseID);
        out.writeString(adviseDesc);
    }
}
