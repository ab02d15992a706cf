/*
 * Wraps an array of IrisOccupation entries for archive decoding and Parcel transport. decode reads
 * the array under key 9370 through IrisOccupation.DECODER, and each element in turn decodes its
 * own nested IrisPairList. The parcel path writes and rebuilds the array as a typed array with
 * IrisOccupation.CREATOR. DECODER builds instances only for type code 42886.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class IrisOccupationList implements Parcelable, Decoding {

    static {
        b.a("1341a65f5b227f7006665f77dd10c513");
    }

    public static final DecodingFactory<IrisOccupationList> DECODER =
            new DecodingFactory<IrisOccupationList>() {

                @Override
                public IrisOccupationList[] createArray(int size) {
                    return new IrisOccupationList[size];
                }

                @Override
                public IrisOccupationList createInstance(int type) {
                    // Only type code 42886 gives a new instance; any other code returns null.
                    if (type == 42886) {
                        return new IrisOccupationList();
                    }
                    return null;
                }

            };

    public static final Creator<IrisOccupationList> CREATOR = new Creator<IrisOccupationList>() {

        @Override
        public IrisOccupationList createFromParcel(Parcel in) {
            return new IrisOccupationList(in);
        }

        @Override
        public IrisOccupationList[] newArray(int size) {
            return new IrisOccupationList[size];
        }
    };

    /**
     * Null until decode or the parcel constructor sets it.
     */
    public IrisOccupation[] list;

    public IrisOccupationList() {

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
        // Each element is written through IrisOccupation.writeToParcel, which also writes its
        // nested pair list, so the whole tree crosses the parcel.
        out.writeTypedArray(this.list, flags);
    }

    private IrisOccupationList(Parcel in) {
        // Rebuilds the array in the order writeToParcel wrote it; a null array comes back as null.
        this.list = in.createTypedArray(IrisOccupation.CREATOR);
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int memberId;
        // Ends when readMemberHash16 returns zero or less; a repeated key replaces list.
        while (true) {
            memberId = unarchiver.readMemberHash16();
            if (!(memberId <= 0)) {
                switch (memberId) {
                    // Uses the same list key, 9370, as IrisCityList and IrisPairList, but with
                    // IrisOccupation.DECODER.
                    case 9370:
                        this.list = unarchiver.readArray(IrisOccupation.DECODER);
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
