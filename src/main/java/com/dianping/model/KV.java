/*
 * Holds a key string, a value string, a ModulesExtra object and the isPresent flag, filled from an
 * archive stream, from JSON via Gson using the SerializedName names, or from an Android Parcel.
 * Its Parcel form is tagged rather than positional: writeToParcel writes each field's id before
 * its value and ends with -1. CREATOR reads id-value pairs until it meets that -1. Both
 * constructors give every member a non-null default, which any field missing from the input keeps.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.annotations.SerializedName;

public class KV extends BasicModel {
    public static final com.dianping.archive.ArchiveFactory<KV> DECODER = new com.dianping.archive.ArchiveFactory<KV>() {
        @Override
        public KV[] createArray (int size) {
            return new KV[size];
        }
        @Override
        public KV createInstance (int archiveId) {
            // For id 2411 a present instance is built. For any other id the factory still returns
            // an object, built with isPresent false, rather than null.
            if ( archiveId == 2411) {
                return new KV();
            } 
            return new KV(false);
        }
    };

    /**
    * {@inheritDoc}
    */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Example with key "a" and value "b": the Parcel holds 2633, 1, 42996, the extra
        // parcelable, 9790, "a", 42424, "b", then -1.
        out.writeInt(2633);
        out.writeInt(isPresent ? 1 : 0);
    out.writeInt(42996);
        out.writeParcelable(extra, flags);
        out.writeInt(9790);
        out.writeString(key);
        out.writeInt(42424);
        out.writeString(value);
        // This -1 is what ends the loop in createFromParcel.
        out.writeInt(-1);

    }

    /**
    * Parcelable creator.
    */
    public static final Parcelable.Creator<KV> CREATOR = new Parcelable.Creator<KV>() {
        @Override
        public KV[] newArray(int size) {
            return new KV[size];
        }
        @Override
        public KV createFromParcel(Parcel source) {
            // Starting from new KV() means isPresent is true and key and value are empty strings
            // unless their tags appear.
            KV obj = new KV();
            while (true) {
                int type = source.readInt();
                if (type == -1) {
                    break;
                }
                switch(type) {
                case 2633:
                    obj.isPresent = (source.readInt() == 1 ? true : false);
                    break;
                case 42996:
                    // readParcelable is given a SingleClassLoader constructed with the
                    // ModulesExtra class to resolve the stored parcelable.
                    obj.extra = source.readParcelable(new SingleClassLoader(com.dianping.model.ModulesExtra.class));
                    break;
                case 9790:
                    obj.key = source.readString();
                    break;
                case 42424:
                    obj.value = source.readString();
                    break;
                }
            }
            return obj;
        }
    };

    @SerializedName("extra")
    public ModulesExtra extra;

    @SerializedName("key")
    public String key;

    @SerializedName("value")
    public String value;
    static {
        com.meituan.android.paladin.Paladin.record("c1caa14960d5395ea4bcde7663be68b5");

    }

    /**
    * Archive decoder.
    */
    @Override
    public void decode(ArchiveDecoder reader) throws ArchiveException {
        // Ids are read until nextFieldId returns zero or less. Each known id fills the same member
        // as the matching Parcel tag above.
        for (int type; (type=reader.nextFieldId()) > 0;) {
            switch(type) {
            case 2633:
                isPresent = reader.readBoolean();
                break;
            case 42996:
                // Replaces the default extra with whatever readObject returns for the ModulesExtra
                // decoder.
                extra = reader.readObject(ModulesExtra.DECODER);
                break;
            case 9790:
                key = reader.readString();
                break;
            case 42424:
                value = reader.readString();
                break;
            default:
                reader.skipField();
                break;
            }
        }
    }


    /**
    * Constructor.
    */
    public KV() {
        // Non-null defaults mean key, value and extra are not null when these constructors run and
        // no field overwrites them.
        this.isPresent = true;
        this.extra = new ModulesExtra(false, 0);
        this.key = "";
        this.value = "";
    }

    /**
    * Constructor.
    */
    public KV(boolean isPresent) {
        // Uses the same defaults as the no-argument constructor but lets the caller choose
        // isPresent. DECODER uses false for unmatched ids.
        this.isPresent = isPresent;
        this.extra = new ModulesExtra(false, 0);
        this.key = "";
        this.value = "";
    }
}
