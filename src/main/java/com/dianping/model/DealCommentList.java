package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

/**
 * Holds a list of DealCommentListItem with two paging values, nextStartIndex and isEnd. decode
 * fills it from an archive stream by member key and builds elements through
 * DealCommentListItem.DECODER. writeToParcel and the private constructor exchange the same three
 * values by position: the array, the flag as an int, then the index.
 */
public class DealCommentList
        implements Parcelable, Decoding
{
    public static final DecodingFactory<DealCommentList> DECODER = new DecodingFactory<DealCommentList>()
    {
        public DealCommentList[] createArray(int len)
        {
            return new DealCommentList[len];
        }

        public DealCommentList createInstance(int what)
        {
            switch (what)
            {
            // Only type id 2390 creates an instance; other ids give null.
            case 2390:
                return new DealCommentList();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<DealCommentList> CREATOR = new Parcelable.Creator<DealCommentList>()
    {
        public DealCommentList createFromParcel(Parcel in)
        {
            return new DealCommentList(in);
        }

        public DealCommentList[] newArray(int size)
        {
            return new DealCommentList[size];
        }
    };
    public boolean isEnd;
    public DealCommentListItem[] list;
    public int nextStartIndex;

    static
    {
        b.a("41a0bf065f6ba2b15989a2d42272b946");
    }

    public void decode(Unarchiver unarchiver)
            throws ArchiveException
    {
        while (true)
        {
            int memberId = unarchiver.readMemberHash16();
            // A key of zero or below ends decoding. Missing keys leave list null, isEnd false and
            // nextStartIndex 0.
            if (memberId <= 0)
                break;
            switch (memberId)
            {
            case 3851:
                isEnd = unarchiver.readBoolean();
                break;
            case 22275:
                nextStartIndex = unarchiver.readInt();
                break;
            case 9370:
                list = unarchiver.readArray(DealCommentListItem.DECODER);
                break;
            default:
                // Skipping an unknown value keeps the reader on the next key.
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
        out.writeTypedArray(list, flags);
        // isEnd is sent as 1 or 0 between the array and nextStartIndex.
        out.writeInt(isEnd ? 1 : 0);
        out.writeInt(nextStartIndex);
    }

    public DealCommentList()
    {
    }

    private DealCommentList(Parcel in)
    {
        list = in.createTypedArray(DealCommentListItem.CREATOR);
        boolean end = false;
        // Only exactly 1 sets isEnd; any other int leaves it false.
        if (in.readInt() == 1)
            end = true;
        isEnd = end;
        nextStartIndex = in.readInt();
    }
}
