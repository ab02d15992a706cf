/*
 * Holds a revenue summary: total consumed amount, consumed amount, a comparison with last week and
 * total sale amount, all as strings, plus an int scan quantity. decode assigns each member by its
 * 16-bit hash from an archive stream. writeToParcel and the private Parcel constructor carry the
 * same five fields across Android parcels in a single fixed order. DECODER and CREATOR are the
 * factories used by the archive and parcel paths.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BusinessRevenueSummaryDo implements Parcelable, Decoding {

    static {
        b.a("7eeb771a731dac6fc29f26b2cc154aa7");
    }

    public static final Parcelable.Creator<BusinessRevenueSummaryDo> CREATOR = new Parcelable.Creator<BusinessRevenueSummaryDo>() {
        public BusinessRevenueSummaryDo[] newArray(final int size) {
            return new BusinessRevenueSummaryDo[size];
        }

        public BusinessRevenueSummaryDo createFromParcel(final Parcel parcel) {
            return new BusinessRevenueSummaryDo(parcel);
        }
    };
    public static final DecodingFactory<BusinessRevenueSummaryDo> DECODER = new DecodingFactory<BusinessRevenueSummaryDo>() {
        public BusinessRevenueSummaryDo[] createArray(final int size) {
            return new BusinessRevenueSummaryDo[size];
        }

        public BusinessRevenueSummaryDo createInstance(final int type) {
            // Only type 58662 yields an instance; other types return null.
            if (type == 58662) {
                return new BusinessRevenueSummaryDo();
            }
            return null;
        }
    };


    public String totalConsumeAmount;

    public String consumeAmount;
    public String compareLastWeek;
    public String totalSaleAmount;
    public int totalScanQuantity;

    /**
     * Reads members until readMemberHash16 returns zero or less. Missing strings stay null, and a
     * missing totalScanQuantity stays 0.
     */
    public void decode(final Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            final int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                break;
            }
            switch (memberHash) {
                case 45531:
                    this.compareLastWeek = unarchiver.readString();
                    continue;
                case 10796:
                    // totalScanQuantity is the only int member; the other four are read as
                    // strings.
                    this.totalScanQuantity = unarchiver.readInt();
                    continue;
                case 22471:
                    this.totalSaleAmount = unarchiver.readString();
                    continue;
                case 7089:
                    this.totalConsumeAmount = unarchiver.readString();
                    continue;
                case 45307:
                    this.consumeAmount = unarchiver.readString();
                    continue;
                default:
                    // Unknown members are skipped whole to keep the next hash aligned.
                    unarchiver.skipAnyObject();
                    continue;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Parcel order is compareLastWeek, totalScanQuantity, totalSaleAmount, totalConsumeAmount,
     * consumeAmount. The constructor mirrors it exactly, and inserting a field on one side only
     * shifts every later read.
     */
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(this.compareLastWeek);
        parcel.writeInt(this.totalScanQuantity);
        parcel.writeString(this.totalSaleAmount);
        parcel.writeString(this.totalConsumeAmount);
        parcel.writeString(this.consumeAmount);
    }

    public BusinessRevenueSummaryDo() {
    }

    /**
     * Reads back in writeToParcel's order; the int sits second, so it must be read between the
     * first two strings.
     */
    private BusinessRevenueSummaryDo(final Parcel parcel) {
        this.compareLastWeek = parcel.readString();
        this.totalScanQuantity = parcel.readInt();
        this.totalSaleAmount = parcel.readString();
        this.totalConsumeAmount = parcel.readString();
        this.consumeAmount = parcel.readString();
    }
}
