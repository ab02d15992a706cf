/*
 * Carries value, title and actionUrl strings plus an itemList array of DashBoardItem. It decodes
 * from an archive stream by member key and round-trips through a Parcel by position. Nested items
 * go through DashBoardItem.DECODER when decoding and DashBoardItem.CREATOR when unparcelling, so
 * each element follows that class's own keys and field order. The keys for value, title and
 * actionUrl are the same numbers DashBoardItem uses.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DashBorad
        implements Parcelable, Decoding
{
    public static final DecodingFactory<DashBorad> DECODER = new DecodingFactory<DashBorad>()
    {
        public DashBorad[] createArray(int len)
        {
            return new DashBorad[len];
        }

        public DashBorad createInstance(int what)
        {
            switch (what)
            {
            // Type id 28460 is the only one that yields an instance.
            case 28460:
                return new DashBorad();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<DashBorad> CREATOR = new Parcelable.Creator<DashBorad>()
    {
        public DashBorad createFromParcel(Parcel in)
        {
            return new DashBorad(in);
        }

        public DashBorad[] newArray(int size)
        {
            return new DashBorad[size];
        }
    };
    public String actionUrl;
    public DashBoardItem[] itemList;
    public String title;
    public String value;

    static
    {
        b.a("49dab6c38841480b0e7f78f4e29e7017");
    }

    public void decode(Unarchiver unarchiver)
            throws ArchiveException
    {
        while (true)
        {
            int memberId = unarchiver.readMemberHash16();
            // A non-positive key ends decoding. A missing itemList stays null, not an empty array.
            if (memberId <= 0)
                break;
            switch (memberId)
            {
            case 2167:
                itemList = unarchiver.readArray(DashBoardItem.DECODER);
                break;
            case 42424:
                value = unarchiver.readString();
                break;
            case 14057:
                title = unarchiver.readString();
                break;
            case 14458:
                actionUrl = unarchiver.readString();
                break;
            default:
                // Skipping an unknown value keeps the reader positioned at the next key.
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
        // The array goes first, then actionUrl, value and title. The constructor reads in exactly
        // this order, and a mismatch among the three strings would go unnoticed.
        out.writeTypedArray(itemList, flags);
        out.writeString(actionUrl);
        out.writeString(value);
        out.writeString(title);
    }

    public DashBorad()
    {
    }

    private DashBorad(Parcel in)
    {
        itemList = in.createTypedArray(DashBoardItem.CREATOR);
        actionUrl = in.readString();
        value = in.readString();
        title = in.readString();
    }
}
