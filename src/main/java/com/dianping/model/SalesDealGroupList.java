/*
 * Wraps a single array of SalesDealGroupDo entries, decoded from an Unarchiver stream or copied
 * through a Parcel; each element is handled by SalesDealGroupDo's DECODER or CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SalesDealGroupList implements Parcelable, Decoding {
    public static final DecodingFactory<SalesDealGroupList> DECODER = new DecodingFactory<SalesDealGroupList>() {
        public SalesDealGroupList[] createArray(int size) {
            return new SalesDealGroupList[size];
        }

        // Only type id 36051 creates an instance; other ids return null.
        public SalesDealGroupList createInstance(int type) {
            if (type == 36051) {
                return new SalesDealGroupList();
            }
            return null;
        }
    };
    public static final Creator<SalesDealGroupList> CREATOR = new Creator<SalesDealGroupList>() {
        public SalesDealGroupList createFromParcel(Parcel in) {
            return new SalesDealGroupList(in);
        }

        public SalesDealGroupList[] newArray(int size) {
            return new SalesDealGroupList[size];
        }
    };
    public SalesDealGroupDo[] list;

    static {
        b.a("45be84f224ddae06530e3ff7e70f834d");
    }

    public SalesDealGroupList() {}

    /**
     * The Parcel carries only the typed array. A null array round-trips as null, and null elements
     * come back as null.
     */
    private SalesDealGroupList(Parcel in) {
        this.list = in.createTypedArray(SalesDealGroupDo.CREATOR);
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedArray(this.list, flags);
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    // The list arrives under key 9370, the same key the other list holders use for
                    // their list member. A repeated key replaces the whole array.
                    case 9370:
                        this.list = unarchiver.readArray(SalesDealGroupDo.DECODER);
                        break;
                    // Other members are skipped, so list stays null when the stream lacks it.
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
