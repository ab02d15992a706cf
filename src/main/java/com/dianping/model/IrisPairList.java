/*
 * Wraps an array of IrisPair entries and is the nested list type inside IrisOccupation. decode
 * reads the array under key 9370 through IrisPair.DECODER. The parcel path moves it as a typed
 * array with IrisPair.CREATOR. DECODER builds instances only for type code 29797, the same number
 * IrisOccupation.decode uses as the member key for this list.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class IrisPairList implements Parcelable, Decoding {

    static {
        b.a("3d4c722776987ea8078f287385162b5e");
    }

    public static final DecodingFactory<IrisPairList> DECODER =
            new DecodingFactory<IrisPairList>() {

                @Override
                public IrisPairList[] createArray(int size) {
                    return new IrisPairList[size];
                }

                @Override
                public IrisPairList createInstance(int type) {
                    // Any type code other than 29797 returns null, so a mismatched object is not
                    // built.
                    if (type == 29797) {
                        return new IrisPairList();
                    }
                    return null;
                }

            };

    public static final Creator<IrisPairList> CREATOR = new Creator<IrisPairList>() {

        @Override
        public IrisPairList createFromParcel(Parcel in) {
            return new IrisPairList(in);
        }

        @Override
        public IrisPairList[] newArray(int size) {
            return new IrisPairList[size];
        }
    };

    /**
     * Null until decode or the parcel constructor sets it.
     */
    public IrisPair[] list;

    public IrisPairList() {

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
        // writeTypedArray writes the length and then each IrisPair; createTypedArray in the
        // constructor reads them back in the same order.
        out.writeTypedArray(this.list, flags);
    }

    private IrisPairList(Parcel in) {
        this.list = in.createTypedArray(IrisPair.CREATOR);
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int memberId;
        // Stops when readMemberHash16 returns zero or less; a repeated key replaces the array.
        while (true) {
            memberId = unarchiver.readMemberHash16();
            if (!(memberId <= 0)) {
                switch (memberId) {
                    // Key 9370 is the list key shared with IrisCityList and IrisOccupationList.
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
