/*
 * Carries a button's label, an int logic value and a URL. An instance is filled by key from an
 * archive stream via decode, or rebuilt from an Android parcel through CREATOR. DECODER creates an
 * empty instance only for type 20186, and the parcel order is label, logic, URL on both write and
 * read.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.Decoding;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.PaladinResources;

public class ButtonAd implements Parcelable, Decoding {
    public static final ArchiveFactory<ButtonAd> DECODER = new ArchiveFactory<ButtonAd>() {
        public ButtonAd[] createArray(int size) {
            return new ButtonAd[size];
        }

        public ButtonAd createInstance(int type) {
            if (type == 20186) {
                return new ButtonAd();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<ButtonAd> CREATOR = new Parcelable.Creator<ButtonAd>() {
        public ButtonAd createFromParcel(Parcel in) {
            return new ButtonAd(in);
        }

        public ButtonAd[] newArray(int size) {
            return new ButtonAd[size];
        }
    };
    public int btnLogic;
    public String btnUrl;
    public String btnValue;

    static {
        PaladinResources.register("a92d142e62d54ad99506917856e9d2ce");
    }

    public ButtonAd() {
    }

    /**
     * Must read the same string, int, string sequence that writeToParcel writes; a mismatch would
     * shift every value into the wrong read.
     */
    private ButtonAd(Parcel in) {
        this.btnValue = in.readString();
        this.btnLogic = in.readInt();
        this.btnUrl = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.btnValue);
        dest.writeInt(this.btnLogic);
        dest.writeString(this.btnUrl);
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int next = unarchiver.nextFieldHash();
            int key = next;
            // Loops over key/value pairs until a key of zero or below arrives; a key that never
            // appears leaves its field at null or 0.
            if (next > 0) {
                if (key != 19619) {
                    if (key != 26364) {
                        if (key != 49489) {
                            // Consuming the unknown value keeps the stream aligned for the next
                            // nextFieldHash call.
                            unarchiver.skipAny();
                        } else {
                            this.btnValue = unarchiver.readString();
                        }
                    } else {
                        this.btnLogic = unarchiver.readInt();
                    }
                } else {
                    this.btnUrl = unarchiver.readString();
                }
            } else {
                return;
            }
        }
    }
}
