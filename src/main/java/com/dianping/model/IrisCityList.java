/*
 * Wraps one array of IrisPair entries so it can be decoded from an Unarchiver and passed through a
 * Parcel. decode reads the array under key 9370 with IrisPair.DECODER. writeToParcel and the
 * Parcel constructor move it as a typed array built with IrisPair.CREATOR. DECODER builds
 * instances only for type code 33413.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class IrisCityList implements Parcelable, Decoding {

    static {
        b.a("c042e6c83157eb4287faa506c37ae432");
    }

    public static final DecodingFactory<IrisCityList> DECODER =
            new DecodingFactory<IrisCityList>() {

                @Override
                public IrisCityList[] createArray(int size) {
                    return new IrisCityList[size];
                }

                @Override
                public IrisCityList createInstance(int type) {
                    // Only type code 33413 returns a new instance; any other code gives null.
                    if (type == 33413) {
                        return new IrisCityList();
                    }
                    return null;
                }

            };

    public static final Creator<IrisCityList> CREATOR = new Creator<IrisCityList>() {

        @Override
        public IrisCityList createFromParcel(Parcel in) {
            return new IrisCityList(in);
        }

        @Override
        public IrisCityList[] newArray(int size) {
            return new IrisCityList[size];
        }
    };

    /**
     * Stays null until decode or the parcel constructor fills it.
     */
    public IrisPair[] list;

    public IrisCityList() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeTypedArray writes the length and then each element through IrisPair.writeToParcel;
        // createTypedArray in the constructor reverses this, and a null array reads back as null.
        out.writeTypedArray(this.list, flags);
    }

    private IrisCityList(Parcel in) {
        this.list = in.createTypedArray(IrisPair.CREATOR);
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int memberId;
        // Loops until readMemberHash16 returns zero or less; a repeated key replaces list with the
        // later array.
        while (true) {
            memberId = unarchiver.readMemberHash16();
            if (!(memberId <= 0)) {
                switch (memberId) {
                    // Key 9370 is also the list key in IrisOccupationList and IrisPairList.
                    case 9370:
                        this.list = unarchiver.readArray(IrisPair.DECODER);
                        break;
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }
}
