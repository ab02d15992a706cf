/*
 * Holds a numeric settlementType, an isChecked flag and two strings. It fills them from the
 * archive by integer key and copies them through an Android Parcel in a fixed positional order.
 * The archive side accepts keys in any order and skips unknown ones, while the Parcel side relies
 * on writeToParcel and the private constructor matching exactly.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class SettlementTypeItem implements Parcelable, ArchiveDecodable {
    public int settlementType;
    public boolean isChecked;
    public String settlementDescription;
    public String settlementName;

    static {
        PaladinResources.record("6e2923c6c92c3752b624729a3f6f4038");
    }

    public static final ArchiveFactory<SettlementTypeItem> DECODER = new ArchiveFactory<SettlementTypeItem>() {
        @Override
        public SettlementTypeItem[] createArray(int length) {
            return new SettlementTypeItem[length];
        }

        @Override
        public SettlementTypeItem createInstance(int type) {
            // Only type 10202 yields an instance; any other type returns null.
            if (type == 10202) {
                return new SettlementTypeItem();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<SettlementTypeItem> CREATOR = new Parcelable.Creator<SettlementTypeItem>() {
        @Override
        public SettlementTypeItem createFromParcel(Parcel in) {
            return new SettlementTypeItem(in);
        }

        @Override
        public SettlementTypeItem[] newArray(int length) {
            return new SettlementTypeItem[length];
        }
    };

    @Override
    public void decode(ArchiveDecoder filter) throws ArchiveException {
        while (true) {
            int key = filter.nextKey();
            if (key <= 0) {
                break;
            }
            // Cases are matched by key, not by position, so the fields may arrive in any order. A
            // missing key leaves its field at null, false or 0.
            switch (key) {
                case 55486:
                    this.settlementDescription = filter.readString();
                    break;
                case 47071:
                    this.isChecked = filter.readBoolean();
                    break;
                case 11913:
                    this.settlementType = filter.readInt();
                    break;
                case 13779:
                    this.settlementName = filter.readString();
                    break;
                default:
                    filter.skipValue();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The layout is an int type, an int flag of 1 or 0, then the description and the name; the
        // constructor reads the same four values back in this order.
        out.writeInt(settlementType);
        out.writeInt(isChecked ? 1 : 0);
        out.writeString(settlementDescription);
        out.writeString(settlementName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private SettlementTypeItem(Parcel in) {
        this.settlementType = in.readInt();
        // Only 1 maps back to true, matching the 1 or 0 that writeToParcel writes.
        this.isChecked = in.readInt() == 1;
        this.settlementDescription = in.readString();
        this.settlementName = in.readString();
    }

    /**
     * Fields start as null, false or 0, and only decode sets them.
     */
    public SettlementTypeItem() {
    }
}
