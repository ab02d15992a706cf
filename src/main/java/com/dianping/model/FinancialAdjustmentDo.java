/*
 * Holds one financial adjustment entry as four preformatted strings (deal name, type name, add
 * time and amount), filled by decode from an archive and copied through a Parcel.
 * FinancialAdjustmentRes uses its DECODER and CREATOR for each element of its list. The Parcel
 * order is addtimeStr, dealName, typeName, amountStr, which differs from the declaration order.
 * writeToParcel and the private constructor must keep that order matched, or the strings land in
 * the wrong fields.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class FinancialAdjustmentDo implements Parcelable, Decoding {

    static {
        b.a("ec12f7812c71548be9fbbbaf2f209eda");
    }

    public static final DecodingFactory<FinancialAdjustmentDo> DECODER = new DecodingFactory<FinancialAdjustmentDo>() {
        public FinancialAdjustmentDo[] createArray(int size) {
            return new FinancialAdjustmentDo[size];
        }

        public FinancialAdjustmentDo createInstance(int type) {
            if (type == 58146) {
                return new FinancialAdjustmentDo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<FinancialAdjustmentDo> CREATOR = new Parcelable.Creator<FinancialAdjustmentDo>() {
        public FinancialAdjustmentDo createFromParcel(Parcel in) {
            return new FinancialAdjustmentDo(in);
        }

        public FinancialAdjustmentDo[] newArray(int size) {
            return new FinancialAdjustmentDo[size];
        }
    };
    /**
     * All four stay as strings as received; nothing here parses the time or the amount, so any
     * formatting comes from the archive.
     */
    public String dealName;
    public String typeName;
    public String addtimeStr;
    public String amountStr;

    public FinancialAdjustmentDo() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror writeToParcel line for line, because a Parcel carries no field names.
     */
    private FinancialAdjustmentDo(Parcel parcel) {
        this.addtimeStr = parcel.readString();
        this.dealName = parcel.readString();
        this.typeName = parcel.readString();
        this.amountStr = parcel.readString();
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int address = unarchiver.readMemberHash16();
            if (address <= 0) {
                return;
            }
            // Nested checks map four member hashes to fields. A hash matching none of them skips
            // that member's value, which keeps the stream aligned for the next hash.
            if (address != 7029) {
                if (address != 28290) {
                    if (address != 35686) {
                        if (address != 46982) {
                            unarchiver.skipAnyObject();
                        } else {
                            this.addtimeStr = unarchiver.readString();
                        }
                    } else {
                        this.amountStr = unarchiver.readString();
                    }
                } else {
                    this.typeName = unarchiver.readString();
                }
            } else {
                this.dealName = unarchiver.readString();
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.addtimeStr);
        parcel.writeString(this.dealName);
        parcel.writeString(this.typeName);
        parcel.writeString(this.amountStr);
    }
}
