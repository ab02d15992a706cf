/*
 * Holds one occupation entry: a nested IrisPairList, a memo string and an int category id. decode
 * reads all three from an Unarchiver by member key and gives the nested list to
 * IrisPairList.DECODER. writeToParcel and the private constructor move the same three fields
 * through a Parcel in the same order. IrisOccupationList uses DECODER and CREATOR to build its
 * array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class IrisOccupation implements Parcelable, Decoding {

    static {
        b.a("be2a992f46d73041edc1176a538082f8");
    }

    public static final DecodingFactory<IrisOccupation> DECODER =
            new DecodingFactory<IrisOccupation>() {

                @Override
                public IrisOccupation[] createArray(int size) {
                    return new IrisOccupation[size];
                }

                @Override
                public IrisOccupation createInstance(int type) {
                    // Type code 18836 is the only code that produces an instance; others return
                    // null.
                    if (type == 18836) {
                        return new IrisOccupation();
                    }
                    return null;
                }

            };

    public static final Creator<IrisOccupation> CREATOR = new Creator<IrisOccupation>() {

        @Override
        public IrisOccupation createFromParcel(Parcel in) {
            return new IrisOccupation(in);
        }

        @Override
        public IrisOccupation[] newArray(int size) {
            return new IrisOccupation[size];
        }
    };

    /**
     * Null until filled; if the archive has no member 29797, it stays null on both the archive and
     * parcel paths.
     */
    public IrisPairList irisPairList;

    public String memo;

    public int categoryId;

    public IrisOccupation() {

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
        // Order is irisPairList, memo, categoryId, and the constructor reads them back in that
        // order.
        out.writeParcelable(this.irisPairList, flags);
        out.writeString(this.memo);
        out.writeInt(this.categoryId);
    }

    private IrisOccupation(Parcel in) {
        // The nested list is rebuilt with a loader for IrisPairList; a null written by
        // writeParcelable comes back as null.
        this.irisPairList =
                (IrisPairList) in
                        .readParcelable(new SingleClassLoader(IrisPairList.class));
        this.memo = in.readString();
        this.categoryId = in.readInt();
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int memberId;
        // Reads keys until readMemberHash16 returns zero or less; any missing member leaves null
        // or 0.
        while (true) {
            memberId = unarchiver.readMemberHash16();
            if (!(memberId <= 0)) {
                switch (memberId) {
                    case 35198:
                        this.memo = unarchiver.readString();
                        break;
                    case 40640:
                        this.categoryId = unarchiver.readInt();
                        break;
                    // Key 29797 is the same number IrisPairList.DECODER checks as its type code in
                    // createInstance.
                    case 29797:
                        this.irisPairList = unarchiver.readObject(IrisPairList.DECODER);
                        break;
                    // Unknown members are skipped so the loop stays aligned on the next key.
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
