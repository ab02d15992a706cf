/*
 * Holds one order record of three int ids and an amount string, and it can be filled in two
 * separate ways. decode pulls keyed members from an Unarchiver in any order. CREATOR and the
 * private Parcel constructor rebuild the record from the fixed layout that writeToParcel produces.
 * Only the Parcel path depends on field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MCSMSOrderDo implements Parcelable, Decoding {

    static {
        b.a("16babf42f09dbed2922b9f7af1b6d10e");
    }

    public static final DecodingFactory<MCSMSOrderDo> DECODER = new DecodingFactory<MCSMSOrderDo>() {
        @Override
        public MCSMSOrderDo[] createArray(int size) {
            return new MCSMSOrderDo[size];
        }

        @Override
        public MCSMSOrderDo createInstance(int type) {
            // Only type code 29411 yields a new instance; any other code gets null, so callers
            // must expect a null result.
            if (type == 29411) {
                return new MCSMSOrderDo();
            }
            return null;
        }
    };

    public static final Creator<MCSMSOrderDo> CREATOR = new Creator<MCSMSOrderDo>() {
        @Override
        public MCSMSOrderDo createFromParcel(Parcel source) {
            return new MCSMSOrderDo(source);
        }

        @Override
        public MCSMSOrderDo[] newArray(int size) {
            return new MCSMSOrderDo[size];
        }
    };

    /**
	 * 短信追投商品id
	 */
    public int productCode;

    /**
	 * 追投单号
	 */
    public int orderId;

    /**
	 * 原订单号
	 */
    public int dealOrderId;

    /**
	 * 支付金额
	 */
    public String amount;

    public MCSMSOrderDo() {
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            // A key of zero or below ends the member list; fields never seen keep their defaults
            // (0 or null), and a key seen twice leaves the later value.
            if (hash16 <= 0) {
                break;
            }
            switch (hash16) {
                case 44854:
                    dealOrderId = unarchiver.readInt();
                    break;
                case 18791:
                    amount = unarchiver.readString();
                    break;
                case 36133:
                    productCode = unarchiver.readInt();
                    break;
                case 38828:
                    orderId = unarchiver.readInt();
                    break;
                default:
                    // Unknown members are consumed whole so the next readMemberHash16 call lands
                    // on a key.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.productCode);
        dest.writeInt(this.orderId);
        dest.writeInt(this.dealOrderId);
        dest.writeString(this.amount);
    }

    /**
     * Reads productCode, orderId, dealOrderId, amount in exactly the order writeToParcel wrote
     * them.
     */
    private MCSMSOrderDo(Parcel src) {
        this.productCode = src.readInt();
        this.orderId = src.readInt();
        this.dealOrderId = src.readInt();
        this.amount = src.readString();
    }
}
