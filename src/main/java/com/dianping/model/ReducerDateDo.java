/*
 * Holds a pair of date strings, pushBeginDate and pushEndDate, read from an Unarchiver stream by
 * decode or copied through a Parcel. The values are kept exactly as received; nothing here parses
 * or checks them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ReducerDateDo implements Parcelable, Decoding {
    public static final DecodingFactory<ReducerDateDo> DECODER = new DecodingFactory<ReducerDateDo>() {
        public ReducerDateDo[] createArray(int size) {
            return new ReducerDateDo[size];
        }

        // Returns an instance only for type id 6138; any other id yields null.
        public ReducerDateDo createInstance(int type) {
            if (type == 6138) {
                return new ReducerDateDo();
            }
            return null;
        }
    };
    public static final Creator<ReducerDateDo> CREATOR = new Creator<ReducerDateDo>() {
        public ReducerDateDo createFromParcel(Parcel in) {
            return new ReducerDateDo(in);
        }

        public ReducerDateDo[] newArray(int size) {
            return new ReducerDateDo[size];
        }
    };
    public String pushBeginDate;
    public String pushEndDate;

    static {
        b.a("cc91b0df9ce1387523db3cfacdad08ea");
    }

    public ReducerDateDo() {}

    /**
     * The end date is read first because writeToParcel writes it first. Swapping only one side
     * would silently exchange begin and end, because both are strings and no read would fail.
     */
    private ReducerDateDo(Parcel in) {
        this.pushEndDate = in.readString();
        this.pushBeginDate = in.readString();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.pushEndDate);
        out.writeString(this.pushBeginDate);
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                // Each positive hash selects one date, a repeated hash overwrites the earlier
                // value, and a hash of zero or below ends decoding.
                switch (readMemberHash16) {
                    case 14576:
                        this.pushBeginDate = unarchiver.readString();
                        break;
                    case 47146:
                        this.pushEndDate = unarchiver.readString();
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

    public int describeContents() {
        return 0;
    }
}
