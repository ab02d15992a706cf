/*
 * Holds one deal group entry (add time, price, name and numeric id), filled by decode from an
 * Unarchiver stream or copied through a Parcel. SalesDealGroupList decodes arrays of it through
 * DECODER and rebuilds them from Parcels through CREATOR. Price and add time stay strings as
 * received, with no parsing.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SalesDealGroupDo implements Parcelable, Decoding {
    public static final DecodingFactory<SalesDealGroupDo> DECODER = new DecodingFactory<SalesDealGroupDo>() {
        public SalesDealGroupDo[] createArray(int size) {
            return new SalesDealGroupDo[size];
        }

        // Returns an instance only for type id 16648, null for any other id.
        public SalesDealGroupDo createInstance(int type) {
            if (type == 16648) {
                return new SalesDealGroupDo();
            }
            return null;
        }
    };
    public static final Creator<SalesDealGroupDo> CREATOR = new Creator<SalesDealGroupDo>() {
        public SalesDealGroupDo createFromParcel(Parcel in) {
            return new SalesDealGroupDo(in);
        }

        public SalesDealGroupDo[] newArray(int size) {
            return new SalesDealGroupDo[size];
        }
    };
    public String addTime;
    public String dealGroupName;
    public int dealGroupId;
    public String price;

    static {
        b.a("7bd312ac43250e3ae52a79c788784965");
    }

    public SalesDealGroupDo() {}

    /**
     * Three strings come before the int id, in the same order writeToParcel writes them. Moving
     * dealGroupId on one side alone would make the reads fall out of step and corrupt every value
     * after it.
     */
    private SalesDealGroupDo(Parcel in) {
        this.addTime = in.readString();
        this.price = in.readString();
        this.dealGroupName = in.readString();
        this.dealGroupId = in.readInt();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.addTime);
        out.writeString(this.price);
        out.writeString(this.dealGroupName);
        out.writeInt(this.dealGroupId);
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    // The cases are listed in ascending order, but members may arrive in any
                    // order; each one sets one field, and a repeat overwrites it.
                    case 28306:
                        this.dealGroupId = unarchiver.readInt();
                        break;
                    case 32812:
                        this.addTime = unarchiver.readString();
                        break;
                    case 50613:
                        this.price = unarchiver.readString();
                        break;
                    case 59116:
                        this.dealGroupName = unarchiver.readString();
                        break;
                    // Unknown members are skipped. For example, a stream with only 28306 and then
                    // 0 sets dealGroupId and leaves the three strings null.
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
