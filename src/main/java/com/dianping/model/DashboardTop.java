/*
 * Holds a title, an actionUrl and an itemList of DashboardTopItem, filled from an archive stream
 * by member key or restored from a Parcel by position. decode builds each element with
 * DashboardTopItem.DECODER, and the Parcel constructor uses DashboardTopItem.CREATOR. Keys belong
 * to each class: itemList shares key 2167 with DashBorad, but title is read under 9420 here.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DashboardTop
        implements Parcelable, Decoding
{
    public static final DecodingFactory<DashboardTop> DECODER = new DecodingFactory<DashboardTop>()
    {
        public DashboardTop[] createArray(int len)
        {
            return new DashboardTop[len];
        }

        public DashboardTop createInstance(int what)
        {
            switch (what)
            {
            // Type id 29925 is the only one that returns an instance.
            case 29925:
                return new DashboardTop();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<DashboardTop> CREATOR = new Parcelable.Creator<DashboardTop>()
    {
        public DashboardTop createFromParcel(Parcel in)
        {
            return new DashboardTop(in);
        }

        public DashboardTop[] newArray(int size)
        {
            return new DashboardTop[size];
        }
    };
    public String actionUrl;
    public DashboardTopItem[] itemList;
    public String title;

    static
    {
        b.a("155ed76511f0ebd191f40dc969503167");
    }

    public void decode(Unarchiver unarchiver)
            throws ArchiveException
    {
        while (true)
        {
            int memberId = unarchiver.readMemberHash16();
            // Decoding ends at a key of zero or below; fields whose keys never appeared keep null.
            if (memberId <= 0)
                break;
            switch (memberId)
            {
            case 2167:
                itemList = unarchiver.readArray(DashboardTopItem.DECODER);
                break;
            case 9420:
                title = unarchiver.readString();
                break;
            case 14458:
                actionUrl = unarchiver.readString();
                break;
            default:
                // An unknown key's value is skipped so the stream stays aligned.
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
        // The strings come first here and the array last, the reverse of DashBorad. The
        // constructor must keep this title, actionUrl, itemList order.
        out.writeString(title);
        out.writeString(actionUrl);
        out.writeTypedArray(itemList, flags);
    }

    public DashboardTop()
    {
    }

    private DashboardTop(Parcel in)
    {
        title = in.readString();
        actionUrl = in.readString();
        itemList = in.createTypedArray(DashboardTopItem.CREATOR);
    }
}
