/*
 * Carries a single hasHistorySolution flag, filled from an archive stream through decode or
 * restored from an Android Parcel. decode reads member hashes until one is zero or negative, reads
 * the flag for its one known hash and skips everything else, so a missing member leaves the flag
 * false. DECODER builds instances for the archive path and CREATOR for the Parcel path.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class HasHistorySolutionDo implements Parcelable, Decoding {

    static {
        b.a("89a969ff19c8126b15dbd3ea2de04fdd");
    }

    public static final DecodingFactory<HasHistorySolutionDo> DECODER = new DecodingFactory<HasHistorySolutionDo>() {

        public HasHistorySolutionDo[] createArray(int size) {
            return (new HasHistorySolutionDo[size]);
        }


        // Returns an instance only for the one matching type code; any other code yields null.
        public HasHistorySolutionDo createInstance(int type) {
            switch (type) {
                case 53458:
                    return new HasHistorySolutionDo();
            }
            return null;
        }

    };
    public static final Creator<HasHistorySolutionDo> CREATOR = new Creator<HasHistorySolutionDo>() {

        public HasHistorySolutionDo createFromParcel(Parcel source) {
            return new HasHistorySolutionDo(source);
        }


        public HasHistorySolutionDo[] newArray(int size) {
            return new HasHistorySolutionDo[size];
        }

    };
    public boolean hasHistorySolution;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                break;
            }
            switch (memberHash) {
                default:
                    unarchiver.skipAnyObject();
                    break;
                case 23970:
                    this.hasHistorySolution = unarchiver.readBoolean();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // The flag is written as the int 1 or 0, and the constructor below reads it back by
        // comparing with 1.
        parcel.writeInt(hasHistorySolution ? 1 : 0);
    }

    public HasHistorySolutionDo() {
    }

    private HasHistorySolutionDo(Parcel parcel) {
        // Any int other than 1, not just 0, reads back as false, so the writer and the reader must
        // agree on this encoding.
        hasHistorySolution = parcel.readInt() == 1;
    }

    public int describeContents() {
        return 0;
    }
}
