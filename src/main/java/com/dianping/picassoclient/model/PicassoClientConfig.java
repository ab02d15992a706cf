/*
 * Client settings with a degrade switch, an interval and a bundle count, defaulting to isPresent
 * true, degradeswitch false, interval 5 and bundle 10. decode reads them from an archive stream.
 * writeToParcel and CREATOR move them through a Parcel as tag/value pairs ended by -1, and
 * toDPObject rebuilds them as a DPObject. DECODER and CREATOR both start from constructor-built
 * instances, so a field missing from the input keeps its default.
 */
package com.dianping.picassoclient.model;

import android.os.Parcel;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

public class PicassoClientConfig extends BasicModel {
    public static final com.dianping.archive.DecodingFactory<PicassoClientConfig> DECODER;
    public static final Creator<PicassoClientConfig> CREATOR;
    @SerializedName("degradeswitch")
    public boolean degradeswitch;
    @SerializedName("interval")
    public int interval;
    @SerializedName("bundle")
    public int bundle;

    /**
     * Tag 2633 sets the inherited isPresent, the same tag PicassoJSGroup and PicassoPair use for
     * it. Unlisted tags go to r.skipAny(), and the loop stops on a tag of zero or less.
     */
    public void decode(ArchiveDecoder r) throws ArchiveException {
        for (int seq = r.readMemberHash16(); seq > 0; seq = r.readMemberHash16()) {
            switch (seq) {
            case 2633:
                this.isPresent = r.readBoolean();
                break;
            case 37403:
                this.degradeswitch = r.readBoolean();
                break;
            case 40285:
                this.bundle = r.readInt();
                break;
            case 50490:
                this.interval = r.readInt();
                break;
            default:
                r.skipAny();
            }
        }

    }

    /**
     * Booleans travel as ints, 1 for true and 0 for false. On the way back CREATOR turns only an
     * exact 1 into true.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(37403);
        dest.writeInt(this.degradeswitch ? 1 : 0);
        dest.writeInt(50490);
        dest.writeInt(this.interval);
        dest.writeInt(40285);
        dest.writeInt(this.bundle);
        dest.writeInt(-1);
    }

    /**
     * Copies all four fields into a DPObject named PicassoClientConfigImpl, keyed by the field
     * names, through the edit/generate builder chain.
     */
    public DPObject toDPObject() {
        return (new DPObject("PicassoClientConfigImpl")).edit().putBoolean("isPresent", this.isPresent).putBoolean("degradeswitch", this.degradeswitch).putInt("interval", this.interval).putInt("bundle", this.bundle).generate();
    }

    public PicassoClientConfig() {
        this.isPresent = true;
        this.degradeswitch = false;
        this.interval = 5;
        this.bundle = 10;
    }

    static {
        b.a("4d5bf769ee54ad041c718d3289f712c1");
        DECODER = new com.dianping.archive.DecodingFactory<PicassoClientConfig>() {
            public PicassoClientConfig[] createArray(int size) {
                return new PicassoClientConfig[size];
            }

            // Unlike PicassoCdnDo and PicassoJS, an unknown type code still yields an object,
            // built with isPresent false and the other defaults.
            public PicassoClientConfig createInstance(int type) {
                return type == '\uaf58' ? new PicassoClientConfig() : new PicassoClientConfig(false);
            }
        };
        CREATOR = new Creator<PicassoClientConfig>() {
            public PicassoClientConfig createFromParcel(Parcel in) {
                // Starting from defaults means a tag missing from the parcel leaves its field at
                // the constructor value. For example, a parcel with no 50490 entry keeps interval
                // at 5.
                PicassoClientConfig model = new PicassoClientConfig();

                while (true) {
                    int flag = in.readInt();
                    switch (flag) {
                    case -1:
                        return model;
                    case 2633:
                        model.isPresent = in.readInt() == 1;
                        break;
                    case 37403:
                        model.degradeswitch = in.readInt() == 1;
                        break;
                    case 40285:
                        model.bundle = in.readInt();
                        break;
                    case 50490:
                        model.interval = in.readInt();
                    }
                }
            }

            public PicassoClientConfig[] newArray(int size) {
                return new PicassoClientConfig[size];
            }
        };
    }

    public PicassoClientConfig(boolean isPresent) {
        this.isPresent = isPresent;
        this.degradeswitch = false;
        this.interval = 5;
        this.bundle = 10;
    }
}
