/*
 * Carries an integer group type and its name, filled by decode from an archive stream or by the
 * private constructor from a Parcel. The archive path matches values by member key, so the order
 * of the cases does not matter. The Parcel path is purely positional, so writeToParcel and the
 * constructor must list the fields in the same sequence.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class CouponGroupType
        implements Parcelable, Decoding
{
    public static final DecodingFactory<CouponGroupType> DECODER = new DecodingFactory<CouponGroupType>()
    {
        public CouponGroupType[] createArray(int len)
        {
            return new CouponGroupType[len];
        }

        public CouponGroupType createInstance(int what)
        {
            switch (what)
            {
            // 5188 is both the type id accepted here and the member key that decode uses for
            // couponGroupType; the two lookups are independent.
            case 5188:
                return new CouponGroupType();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<CouponGroupType> CREATOR = new Parcelable.Creator<CouponGroupType>()
    {
        public CouponGroupType createFromParcel(Parcel in)
        {
            return new CouponGroupType(in);
        }

        public CouponGroupType[] newArray(int size)
        {
            return new CouponGroupType[size];
        }
    };
    public int couponGroupType;
    public String couponGroupTypeName;

    static
    {
        b.a("2cff22ec5ec32bcf687ff3ed17a8f562");
    }

    public void decode(Unarchiver unarchiver)
            throws ArchiveException
    {
        while (true)
        {
            int memberId = unarchiver.readMemberHash16();
            // Decoding stops at a non-positive key. An absent couponGroupType stays 0 and an
            // absent name stays null. A repeated key overwrites the earlier value.
            if (memberId <= 0)
                break;
            switch (memberId)
            {
            case 59582:
                couponGroupTypeName = unarchiver.readString();
                break;
            case 5188:
                couponGroupType = unarchiver.readInt();
                break;
            default:
                unarchiver.skipAnyObject();
            }
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        // The name goes out first, then the int. The constructor reads them back in this same
        // order.
        out.writeString(couponGroupTypeName);
        out.writeInt(couponGroupType);
    }

    public CouponGroupType()
    {
    }

    private CouponGroupType(Parcel in)
    {
        couponGroupTypeName = in.readString();
        couponGroupType = in.readInt();
    }
}
