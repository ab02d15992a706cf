/*
 * Groups three nested model objects: a revenue list, a sale object and a history list. decode
 * hands each known member id to the nested class's own DECODER. The Parcel pair writes and reads
 * each nested object as a Parcelable in a fixed order. The nested types do the field-level work,
 * and this class only routes to them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealGroupDetailDo implements Parcelable, Decoding {

    public static final DecodingFactory<DealGroupDetailDo> DECODER = new DecodingFactory<DealGroupDetailDo>() {
        public DealGroupDetailDo[] createArray(int size) {
            return new DealGroupDetailDo[size];
        }

        public DealGroupDetailDo createInstance(int type) {
            // Only type code 5811 produces an instance. Other codes return null.
            if (type == 5811) {
                return new DealGroupDetailDo();
            }
            return null;
        }
    };

    public static final Creator<DealGroupDetailDo> CREATOR = new Creator<DealGroupDetailDo>() {
        public DealGroupDetailDo createFromParcel(Parcel source) {
            return new DealGroupDetailDo(source);
        }

        public DealGroupDetailDo[] newArray(int size) {
            return new DealGroupDetailDo[size];
        }
    };

    static {
        b.a("cbdce6132489d95d591c94bb24de0cb9");
    }

    public DealGroupRevenueDoList dealGroupRevenueList;
    public DealGroupSaleDo dealGroupSaleDo;
    public DealGroupHistoryDoList dealGroupHistoryList;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            if (memberId <= 0) {
                // A non-positive id ends decoding. Any nested object that never arrives stays
                // null.
                return;
            } else if (memberId == 16266) {
                // readObject is given the nested type's DECODER, so the nested class decodes its
                // own members. The three ids may arrive in any order.
                this.dealGroupHistoryList = decoder.readObject(DealGroupHistoryDoList.DECODER);
            } else if (memberId == 27288) {
                this.dealGroupSaleDo = decoder.readObject(DealGroupSaleDo.DECODER);
            } else if (memberId == 61054) {
                this.dealGroupRevenueList = decoder.readObject(DealGroupRevenueDoList.DECODER);
            } else {
                // Members with unrecognised ids are skipped, and decoding goes on with the next
                // id.
                decoder.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the object's class along with its data, and a null field is
        // written as a null marker. The order revenue, sale, history must match the constructor's
        // reads.
        dest.writeParcelable(dealGroupRevenueList, flags);
        dest.writeParcelable(dealGroupSaleDo, flags);
        dest.writeParcelable(dealGroupHistoryList, flags);
    }

    public DealGroupDetailDo() {
    }

    private DealGroupDetailDo(Parcel in) {
        // Each read passes a SingleClassLoader for the expected class as the loader argument to
        // readParcelable. The cast expects exactly that type, and a value written as null comes
        // back as null.
        dealGroupRevenueList = (DealGroupRevenueDoList) in.readParcelable(new SingleClassLoader(DealGroupRevenueDoList.class));
        dealGroupSaleDo = (DealGroupSaleDo) in.readParcelable(new SingleClassLoader(DealGroupSaleDo.class));
        dealGroupHistoryList = (DealGroupHistoryDoList) in.readParcelable(new SingleClassLoader(DealGroupHistoryDoList.class));
    }
}
