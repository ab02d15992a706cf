/*
 * Collects comment statistics in three ints (badScoreAmount, goodScoreAmount, scoreAmount) and
 * four strings (avgScore, price, saleBeginDate, dealGroupShortTitle), plus an array of
 * DealCommentStarScore. decode fills whichever of the eight keyed members appear in the archive
 * stream and builds the array through DealCommentStarScore.DECODER. The Parcel round trip is
 * positional: the ints, then the array, then the strings.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealCommentDetail
        implements Parcelable, Decoding
{
    public static final DecodingFactory<DealCommentDetail> DECODER = new DecodingFactory<DealCommentDetail>()
    {
        public DealCommentDetail[] createArray(int len)
        {
            return new DealCommentDetail[len];
        }

        public DealCommentDetail createInstance(int what)
        {
            switch (what)
            {
            // Type id 62045 is the only one that yields an instance.
            case 62045:
                return new DealCommentDetail();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<DealCommentDetail> CREATOR = new Parcelable.Creator<DealCommentDetail>()
    {
        public DealCommentDetail createFromParcel(Parcel in)
        {
            return new DealCommentDetail(in);
        }

        public DealCommentDetail[] newArray(int size)
        {
            return new DealCommentDetail[size];
        }
    };
    public int badScoreAmount;
    public String avgScore;
    public int goodScoreAmount;
    public String dealGroupShortTitle;
    public DealCommentStarScore[] dealCommentStarScoreList;
    public int scoreAmount;
    public String price;
    public String saleBeginDate;

    static
    {
        b.a("0ff5e1dcabffc42680e8bfd43dabd0b0");
    }

    public void decode(Unarchiver unarchiver)
            throws ArchiveException
    {
        while (true)
        {
            int memberId = unarchiver.readMemberHash16();
            // A non-positive key ends decoding. Missing ints stay 0, and missing strings and the
            // array stay null.
            if (memberId <= 0)
                break;
            switch (memberId)
            {
            // The keys may arrive in any order, because each one is matched independently. A key
            // that repeats overwrites the earlier value.
            case 50613:
                price = unarchiver.readString();
                break;
            case 59624:
                saleBeginDate = unarchiver.readString();
                break;
            case 55667:
                dealCommentStarScoreList = unarchiver.readArray(DealCommentStarScore.DECODER);
                break;
            case 22977:
                goodScoreAmount = unarchiver.readInt();
                break;
            case 17102:
                badScoreAmount = unarchiver.readInt();
                break;
            case 62233:
                scoreAmount = unarchiver.readInt();
                break;
            case 63235:
                dealGroupShortTitle = unarchiver.readString();
                break;
            // avgScore, price and saleBeginDate are stored as received strings; nothing here
            // parses or checks them.
            case 24015:
                avgScore = unarchiver.readString();
                break;
            default:
                // An unknown key's value is skipped so the remaining keys still line up.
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
        // The sequence is badScoreAmount, goodScoreAmount, scoreAmount, the star-score array,
        // dealGroupShortTitle, avgScore, price, saleBeginDate. The constructor reads the same
        // sequence.
        out.writeInt(badScoreAmount);
        out.writeInt(goodScoreAmount);
        out.writeInt(scoreAmount);
        out.writeTypedArray(dealCommentStarScoreList, flags);
        out.writeString(dealGroupShortTitle);
        out.writeString(avgScore);
        out.writeString(price);
        out.writeString(saleBeginDate);
    }

    public DealCommentDetail()
    {
    }

    private DealCommentDetail(Parcel in)
    {
        // The three ints and the four strings are each the same type, so a reordered read here
        // would not fail. For example, swapping the first two reads would exchange the good and
        // bad counts without any error.
        badScoreAmount = in.readInt();
        goodScoreAmount = in.readInt();
        scoreAmount = in.readInt();
        dealCommentStarScoreList = in.createTypedArray(DealCommentStarScore.CREATOR);
        dealGroupShortTitle = in.readString();
        avgScore = in.readString();
        price = in.readString();
        saleBeginDate = in.readString();
    }
}
