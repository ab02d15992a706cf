/*
 * Module configuration payload: a present flag, a config string and the KV array whose entries map
 * channels to JSON layouts. It is decoded from the server's archive format through DECODER and
 * decode. For the disk cache it is written to and read from a Parcel as tagged fields ending with
 * -1.
 */
package com.dianping.eunomia;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.Decoding;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.KV;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.PaladinResources;

public class ModulesConfig implements Parcelable, Decoding {

    static {
        PaladinResources.register("086ffe506d5fe125005bec0ab4f28f87");
    }

    @SerializedName("isPresent")
    public boolean present;
    @SerializedName("config")
    public String config;
    @SerializedName("configs")
    public KV[] configs;
    public static final ArchiveFactory<ModulesConfig> DECODER = new ArchiveFactory<ModulesConfig>() {
        @Override
        public ModulesConfig[] createArray(int size) {
            return new ModulesConfig[size];
        }

        @Override
        public ModulesConfig createInstance(int magicNumber) {
            // Any other magic number still yields an instance, but with present set to false.
            if (magicNumber == 25237)
                return new ModulesConfig();

            return new ModulesConfig(false);
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads member hashes until a non-positive one appears. Unknown members are skipped, so
        // extra fields do not stop decoding.
        while (true) {
            int hash = unarchiver.readMemberHash();
            if (hash <= 0) {
                return;
            }
            switch (hash) {
                case 2633:
                    this.present = unarchiver.readBoolean();
                    break;
                case 6086:
                    this.config = unarchiver.readString();
                    break;
                case 59064:
                    this.configs = unarchiver.readArray(KV.DECODER);
                    break;
                default:
                    unarchiver.skipAny();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each value follows its tag, and -1 ends the record. The Parcel constructor below reads
        // the same tags.
        out.writeInt(2633);
        out.writeInt(this.present ? 1 : 0);
        out.writeInt(6086);
        out.writeString(this.config);
        out.writeInt(59064);
        out.writeTypedArray(this.configs, flags);
        out.writeInt(-1);
    }

    /**
     * Fields missing from the parcel keep Java defaults, so configs can be null here; this is why
     * callers check configs for null as well as for length.
     */
    private ModulesConfig(Parcel in) {
        while (true) {
            int tag = in.readInt();
            if (tag == -1) {
                return;
            }
            switch (tag) {
                case 2633:
                    this.present = in.readInt() == 1;
                    break;
                case 6086:
                    this.config = in.readString();
                    break;
                case 59064:
                    this.configs = in.createTypedArray(KV.CREATOR);
                    break;
                default:
                    break;
            }
        }
    }

    public static final Creator<ModulesConfig> CREATOR = new Creator<ModulesConfig>() {
        @Override
        public ModulesConfig createFromParcel(Parcel source) {
            return new ModulesConfig(source);
        }

        @Override
        public ModulesConfig[] newArray(int size) {
            return new ModulesConfig[size];
        }
    };

    /**
     * Starts with an empty config string and an empty KV array rather than nulls.
     */
    public ModulesConfig() {
        this.present = true;
        this.config = "";
        this.configs = new KV[0];
    }

    public ModulesConfig(boolean isPresent) {
        this.present = isPresent;
        this.config = "";
        this.configs = new KV[0];
    }
}
