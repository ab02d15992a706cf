/*
 * Describes one deal group for display: its id, name, price, picture URL and several time strings.
 * Everything except the id is kept as text and is not parsed here. decode fills the fields from an
 * archive stream keyed by member hashes. writeToParcel, paired with the private Parcel
 * constructor, carries them across an Android Parcel. The nested DecoderFactory and ParcelCreator,
 * exposed as DECODER and CREATOR, create instances for each path.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MarketDealGroupDo implements Parcelable, Decoding {
    public static final DecodingFactory<MarketDealGroupDo> DECODER = new DecoderFactory();
    public static final Creator<MarketDealGroupDo> CREATOR = new ParcelCreator();
    public String picUrl;
    public String receiptEndTime;
    public String salesEndTime;
    public String beginTime;
    public String price;
    public String displayDealGroupName;
    public int dealGroupId;

    static class DecoderFactory implements DecodingFactory<MarketDealGroupDo> {
        DecoderFactory() {
        }

        public MarketDealGroupDo[] createArray(int count) {
            return new MarketDealGroupDo[count];
        }

        public MarketDealGroupDo createInstance(int hash) {
            // Only hash 56115 gives a new object, and every other hash returns null.
            if (hash == 56115) {
                return new MarketDealGroupDo();
            }
            return null;
        }
    }

    static class ParcelCreator implements Creator<MarketDealGroupDo> {
        ParcelCreator() {
        }

        public MarketDealGroupDo createFromParcel(Parcel parcel) {
            return new MarketDealGroupDo(parcel);
        }

        public MarketDealGroupDo[] newArray(int size) {
            return new MarketDealGroupDo[size];
        }
    }

    static {
        b.a("4671c22f46fdc06efdf597439cdc7ddf");
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Each of the seven fields has its own member id; for instance, id 28306 reads an int into
     * dealGroupId and 50613 reads price as a string. Ids not listed are skipped, and reading stops
     * at the first id of zero or less.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            if (memberId <= 0) {
                return;
            }
            switch (memberId) {
                case 9075:
                    this.salesEndTime = decoder.readString();
                    break;
                case 11740:
                    this.picUrl = decoder.readString();
                    break;
                case 27856:
                    this.displayDealGroupName = decoder.readString();
                    break;
                case 28306:
                    this.dealGroupId = decoder.readInt();
                    break;
                case 48445:
                    this.receiptEndTime = decoder.readString();
                    break;
                case 50613:
                    this.price = decoder.readString();
                    break;
                case 54665:
                    this.beginTime = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * The six strings are written in declaration order, with dealGroupId last. The constructor
     * mirrors this order exactly. Any string may be null, since writeString and readString carry
     * null through.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.picUrl);
        parcel.writeString(this.receiptEndTime);
        parcel.writeString(this.salesEndTime);
        parcel.writeString(this.beginTime);
        parcel.writeString(this.price);
        parcel.writeString(this.displayDealGroupName);
        parcel.writeInt(this.dealGroupId);
    }

    public MarketDealGroupDo() {}

    /**
     * Reads back in the order writeToParcel wrote. A field added to one method must be added at
     * the same position in the other, or every later value is read into the wrong field.
     */
    private MarketDealGroupDo(Parcel parcel) {
        this.picUrl = parcel.readString();
        this.receiptEndTime = parcel.readString();
        this.salesEndTime = parcel.readString();
        this.beginTime = parcel.readString();
        this.price = parcel.readString();
        this.displayDealGroupName = parcel.readString();
        this.dealGroupId = parcel.readInt();
    }
}
