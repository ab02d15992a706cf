/*
 * Holds one customer entry, a name string and an int id, that can be filled from an archive stream
 * through decode or passed between Android components as a Parcel. DECODER creates instances for
 * the archive reader, and CREATOR rebuilds them from a Parcel. writeToParcel and the private
 * Parcel constructor must keep the same field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BillCustomerDo implements Parcelable, Decoding {
    public static final DecodingFactory<BillCustomerDo> DECODER = new DecodingFactory<BillCustomerDo>() {
        @Override
        public BillCustomerDo[] createArray(int size) {
            return new BillCustomerDo[size];
        }

        @Override
        public BillCustomerDo createInstance(int type) {
            // Only type id 36475 yields an instance; any other id returns null, so the caller gets
            // no object for a mismatched type.
            if (type == 36475) {
                return new BillCustomerDo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<BillCustomerDo> CREATOR = new Parcelable.Creator<BillCustomerDo>() {
        @Override
        public BillCustomerDo createFromParcel(Parcel p) {
            return new BillCustomerDo(p);
        }

        @Override
        public BillCustomerDo[] newArray(int size) {
            return new BillCustomerDo[size];
        }
    };
    public String customerName;
    public int customerId;

    static {
        b.a("2ac457b2ba964de1587b5e196340c5b4");
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads member hashes until one is zero or negative. Unknown hashes are skipped with
        // skipAnyObject so later members stay aligned, and members that never arrive keep their
        // defaults (null name, id 0).
        while (true) {
            int index = decoder.readMemberHash16();
            if (index <= 0) {
                return;
            }
            switch (index) {
                case 0x9CDB:
                    customerName = decoder.readString();
                    break;

                case 0xfd2b:
                    customerId = decoder.readInt();
                    break;

                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the name, then the id. The private constructor reads in this exact order, so
        // reordering either side would read the wrong value into each field.
        out.writeString(customerName);
        out.writeInt(customerId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BillCustomerDo() {
    }

    private BillCustomerDo(Parcel in) {
        customerName = in.readString();
        customerId = in.readInt();
    }
}
