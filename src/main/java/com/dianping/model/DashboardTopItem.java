/*
 * Holds a name, a value string and an isMoney flag, filled from an archive stream by member key or
 * restored from a Parcel by position. DashboardTop decodes and unparcels arrays of these through
 * DECODER and CREATOR. The flag crosses the Parcel as an int, so writeToParcel and the constructor
 * must agree on the order and on that encoding.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DashboardTopItem
        implements Parcelable, Decoding
{
    public static final DecodingFactory<DashboardTopItem> DECODER = new DecodingFactory<DashboardTopItem>()
    {
        public DashboardTopItem[] createArray(int len)
        {
            return new DashboardTopItem[len];
        }

        public DashboardTopItem createInstance(int what)
        {
            switch (what)
            {
            // Only type id 48538 creates an instance; any other id returns null.
            case 48538:
                return new DashboardTopItem();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<DashboardTopItem> CREATOR = new Parcelable.Creator<DashboardTopItem>()
    {
        public DashboardTopItem createFromParcel(Parcel in)
        {
            return new DashboardTopItem(in);
        }

        public DashboardTopItem[] newArray(int size)
        {
            return new DashboardTopItem[size];
        }
    };
    public boolean isMoney;
    public String name;
    public String value;

    static
    {
        b.a("d8fd9b02a00d99919d52cb298d218884");
    }

    public void decode(Unarchiver unarchiver)
            throws ArchiveException
    {
        while (true)
        {
            int memberId = unarchiver.readMemberHash16();
            // A non-positive key ends decoding. An absent isMoney stays false and absent strings
            // stay null.
            if (memberId <= 0)
                break;
            switch (memberId)
            {
            case 48067:
                isMoney = unarchiver.readBoolean();
                break;
            case 42424:
                value = unarchiver.readString();
                break;
            case 61071:
                name = unarchiver.readString();
                break;
            default:
                // Unknown keys are skipped so that the following key is read correctly.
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
        // The boolean is encoded as 1 for true and 0 for false, then value and name follow.
        out.writeInt(isMoney ? 1 : 0);
        out.writeString(value);
        out.writeString(name);
    }

    public DashboardTopItem()
    {
    }

    private DashboardTopItem(Parcel in)
    {
        boolean money = false;
        // Only an exact 1 gives true; 0 and any other int leave isMoney false.
        if (in.readInt() == 1)
            money = true;
        isMoney = money;
        value = in.readString();
        name = in.readString();
    }
}
