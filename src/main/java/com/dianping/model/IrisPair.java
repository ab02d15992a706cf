/*
 * Holds one key/value string pair, the element type of IrisCityList and IrisPairList. decode fills
 * key and value from an Unarchiver by member key and skips unknown keys. writeToParcel and the
 * private constructor move the two strings through a Parcel, key first. DECODER makes instances
 * only for type code 35534, and CREATOR serves the typed-array reads in the list classes.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class IrisPair implements Parcelable, Decoding {

    static {
        b.a("d14521fe87db3a06b3208a81eeb31721");
    }

    public static final DecodingFactory<IrisPair> DECODER =
            new DecodingFactory<IrisPair>() {

                @Override
                public IrisPair[] createArray(int size) {
                    return new IrisPair[size];
                }

                @Override
                public IrisPair createInstance(int type) {
                    // Type code 35534 is the only one accepted; others return null.
                    if (type == 35534) {
                        return new IrisPair();
                    }
                    return null;
                }

            };

    public static final Creator<IrisPair> CREATOR = new Creator<IrisPair>() {

        @Override
        public IrisPair createFromParcel(Parcel in) {
            return new IrisPair(in);
        }

        @Override
        public IrisPair[] newArray(int size) {
            return new IrisPair[size];
        }
    };

    /**
     * Either string may be null if its member is missing from the archive or was null when
     * parcelled.
     */
    public String key;

    public String value;

    public IrisPair() {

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
        // Key is written before value, and the constructor below must read them in that order.
        out.writeString(this.key);
        out.writeString(this.value);
    }

    private IrisPair(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int memberId;
        // Loops until readMemberHash16 returns zero or less; keys may come in any order and a
        // repeat overwrites.
        while (true) {
            memberId = unarchiver.readMemberHash16();
            if (!(memberId <= 0)) {
                switch (memberId) {
                    // Key 42424 is the same number IndexItemDo.decode uses for its value member.
                    case 42424:
                        this.value = unarchiver.readString();
                        break;
                    case 9790:
                        this.key = unarchiver.readString();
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
