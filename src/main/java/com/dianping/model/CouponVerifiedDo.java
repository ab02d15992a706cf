/*
 * Holds an array of VerifiedCoupon together with three paging values: totalCount, nextStartIndex
 * and isEnd. decode fills the fields from an archive stream by member key and builds each list
 * element through VerifiedCoupon.DECODER. The Parcel round trip is positional: three ints, then
 * the typed array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class CouponVerifiedDo
        implements Parcelable, Decoding
{
    public static final DecodingFactory<CouponVerifiedDo> DECODER = new DecodingFactory<CouponVerifiedDo>()
    {
        public CouponVerifiedDo[] createArray(int len)
        {
            return new CouponVerifiedDo[len];
        }

        public CouponVerifiedDo createInstance(int what)
        {
            switch (what)
            {
            // Type id 3560 is the only one that produces an instance.
            case 3560:
                return new CouponVerifiedDo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<CouponVerifiedDo> CREATOR = new Parcelable.Creator<CouponVerifiedDo>()
    {
        public CouponVerifiedDo createFromParcel(Parcel in)
        {
            return new CouponVerifiedDo(in);
        }

        public CouponVerifiedDo[] newArray(int size)
        {
            return new CouponVerifiedDo[size];
        }
    };
    public boolean isEnd;
    public VerifiedCoupon[] list;
    public int nextStartIndex;
    public int totalCount;

    static
    {
        b.a("04e73906cef2f1f05ff4e106c1497317");
    }

    public void decode(Unarchiver unarchiver)
            throws ArchiveException
    {
        while (true)
        {
            int memberId = unarchiver.readMemberHash16();
            // A non-positive key ends decoding. Keys that never appeared leave list null, both
            // ints 0 and isEnd false.
            if (memberId <= 0)
                break;
            switch (memberId)
            {
            case 9370:
                list = unarchiver.readArray(VerifiedCoupon.DECODER);
                break;
            case 34674:
                totalCount = unarchiver.readInt();
                break;
            case 22275:
                nextStartIndex = unarchiver.readInt();
                break;
            case 3851:
                isEnd = unarchiver.readBoolean();
                break;
            default:
                // Values under unknown keys are skipped rather than read, which keeps the stream
                // aligned.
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
        out.writeInt(totalCount);
        out.writeInt(nextStartIndex);
        // isEnd is written as the int 1 or 0.
        out.writeInt(isEnd ? 1 : 0);
        out.writeTypedArray(list, flags);
    }

    public CouponVerifiedDo()
    {
    }

    private CouponVerifiedDo(Parcel in)
    {
        // The read order must mirror writeToParcel: totalCount, nextStartIndex, the isEnd int,
        // then list.
        totalCount = in.readInt();
        nextStartIndex = in.readInt();
        boolean end = false;
        // Only exactly 1 reads as true, so any other int gives false.
        if (in.readInt() == 1)
            end = true;
        isEnd = end;
        list = in.createTypedArray(VerifiedCoupon.CREATOR);
    }
}
