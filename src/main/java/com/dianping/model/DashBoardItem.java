/*
 * Holds an entry made of three strings (title, value and actionUrl), decoded from an archive
 * stream or unpacked from a Parcel. DashBorad decodes its itemList through this class's DECODER
 * and parcels it through CREATOR, so any change to the keys or the Parcel order here also changes
 * how DashBorad's nested items load.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DashBoardItem
        implements Parcelable, Decoding
{
    public static final DecodingFactory<DashBoardItem> DECODER = new DecodingFactory<DashBoardItem>()
    {
        public DashBoardItem[] createArray(int len)
        {
            return new DashBoardItem[len];
        }

        public DashBoardItem createInstance(int what)
        {
            switch (what)
            {
            // Only type id 49880 creates an instance; other ids return null.
            case 49880:
                return new DashBoardItem();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<DashBoardItem> CREATOR = new Parcelable.Creator<DashBoardItem>()
    {
        public DashBoardItem createFromParcel(Parcel in)
        {
            return new DashBoardItem(in);
        }

        public DashBoardItem[] newArray(int size)
        {
            return new DashBoardItem[size];
        }
    };
    public String actionUrl;
    public String title;
    public String value;

    static
    {
        b.a("e7e80b5f501c4a07b5d36bb506be7505");
    }

    public void decode(Unarchiver unarchiver)
            throws ArchiveException
    {
        while (true)
        {
            int memberId = unarchiver.readMemberHash16();
            // A key of zero or below ends the entry, and any string whose key was absent stays
            // null.
            if (memberId <= 0)
                break;
            switch (memberId)
            {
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
                // Unknown keys are skipped so that later keys still line up.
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
        // The Parcel order is actionUrl, value, title. All three are strings, so if the
        // constructor read them in a different order nothing would fail; the fields would just
        // hold each other's text.
        out.writeString(actionUrl);
        out.writeString(value);
        out.writeString(title);
    }

    public DashBoardItem()
    {
    }

    private DashBoardItem(Parcel in)
    {
        actionUrl = in.readString();
        value = in.readString();
        title = in.readString();
    }
}
