/*
 * Describes a business entry with two flags, an action URL, a picture URL and an int type. An
 * instance can be decoded from an archive stream by field key and passed between Android
 * components as a Parcelable. DECODER hands an empty instance for type 40095 to the archive layer,
 * whose decode call fills it. writeToParcel and the private constructor must keep the same
 * five-value order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.Decoding;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.PaladinResources;

public class Business implements Parcelable, Decoding {
    public static final ArchiveFactory<Business> DECODER = new ArchiveFactory<Business>() {
        public Business[] createArray(int size) {
            return new Business[size];
        }

        // Returns null for every type except 40095.
        public Business createInstance(int type) {
            if (type == 40095) {
                return new Business();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<Business> CREATOR = new Parcelable.Creator<Business>() {
        public Business createFromParcel(Parcel in) {
            return new Business(in);
        }

        public Business[] newArray(int size) {
            return new Business[size];
        }
    };
    public String actionUrl;
    public boolean hasHui;
    public boolean hasMerchant;
    public String picUrl;
    public int type;

    static {
        PaladinResources.register("2a5655d4de710435f3d4e0baf9302d06");
    }

    public Business() {
    }

    /**
     * Booleans travel as ints: writeToParcel stores 1 or 0, and here only 1 reads as true, so any
     * other int, such as 2, gives false. The ternary on hasHui is the same test as the one for
     * hasMerchant, since isSet is true.
     */
    private Business(Parcel in) {
        boolean isSet = true;
        this.hasMerchant = in.readInt() == 1;
        this.hasHui = in.readInt() != 1 ? false : isSet;
        this.actionUrl = in.readString();
        this.picUrl = in.readString();
        this.type = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.hasMerchant ? 1 : 0);
        dest.writeInt(this.hasHui ? 1 : 0);
        dest.writeString(this.actionUrl);
        dest.writeString(this.picUrl);
        dest.writeInt(this.type);
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int next = unarchiver.nextFieldHash();
            int key = next;
            // A positive key names a field; zero or below ends the object and returns, leaving
            // unseen fields at their defaults (null, false or 0 for a new instance).
            if (next > 0) {
                if (key != 882) {
                    if (key != 11740) {
                        if (key != 14458) {
                            if (key != 47179) {
                                if (key != 57026) {
                                    // Skips the value of a key this class does not handle, so
                                    // reading resumes at the next key.
                                    unarchiver.skipAny();
                                } else {
                                    this.hasMerchant = unarchiver.readBoolean();
                                }
                            } else {
                                this.hasHui = unarchiver.readBoolean();
                            }
                        } else {
                            this.actionUrl = unarchiver.readString();
                        }
                    } else {
                        this.picUrl = unarchiver.readString();
                    }
                } else {
                    this.type = unarchiver.readInt();
                }
            } else {
                return;
            }
        }
    }
}
