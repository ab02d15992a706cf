/*
 * Holds one order record of seven fields, five ints and two strings, and builds it either from an
 * archive stream or from a Parcel. decode matches seven member keys and stores an int or a string
 * for each. writeToParcel and the private Parcel constructor share the declaration order:
 * productCode, status, sumPrice, price, amount, dealOrderId, orderId. DECODER and CREATOR are the
 * factories the archive layer and Android call to make new instances.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MCOrderInfo implements Parcelable, Decoding{

    static {
        b.a("6948150f348fbe1414e4f31c8e356352");
    }

    public static final DecodingFactory<MCOrderInfo> DECODER = new DecodingFactory<MCOrderInfo>()
    {
        public MCOrderInfo[] createArray(int size)
        {
            return new MCOrderInfo[size];
        }

        public MCOrderInfo createInstance(int type)
        {
            // Type 36926 alone returns an instance; other codes return null.
            return (type == 36926) ? new MCOrderInfo() : null;
        }
    };


    public static final Parcelable.Creator<MCOrderInfo> CREATOR = new Parcelable.Creator<MCOrderInfo>() {

        @Override
        public MCOrderInfo createFromParcel(Parcel parcel) {
            return new MCOrderInfo(parcel);
        }

        @Override
        public MCOrderInfo[] newArray(int length) {
            return new MCOrderInfo[length];
        }

    };

    /**
     * 单据类型
     */
    public int productCode;
    /**
     * 单据状态
     */
    public int status;
    /**
     * 付款金额
     */
    public String sumPrice;
    /**
     * 商品单价
     */
    public String price;
    /**
     * 商品数量
     */
    public int amount;
    /**
     * 团购订单id
     */
    public int dealOrderId;
    /**
     * 订单id
     */
    public int orderId;

    public MCOrderInfo(){}

    private MCOrderInfo(Parcel in){
        // Reads follow writeToParcel exactly, so the two string reads sit third and fourth; moving
        // a field in one method and not the other misreads the fields after it.
        productCode = in.readInt();
        status = in.readInt();
        sumPrice = in.readString();
        price = in.readString();
        amount = in.readInt();
        dealOrderId = in.readInt();
        orderId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the constructor reads; amounts and prices travel as strings, exactly as
        // decode stored them.
        dest.writeInt(productCode);
        dest.writeInt(status);
        dest.writeString(sumPrice);
        dest.writeString(price);
        dest.writeInt(amount);
        dest.writeInt(dealOrderId);
        dest.writeInt(orderId);
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException
    {
        // Loops one member at a time until a terminating key appears.
        while (true)
        {
            int unknownField = decoder.readMemberHash16();
            // A key of zero or below ends the object; any field whose key never arrived keeps its
            // default of 0 or null.
            if (unknownField <= 0) {
                break;
            }
            switch (unknownField) {
                // Keys are matched by value, so the order in the stream does not matter, and a
                // repeated key overwrites the earlier value.
                case 18791:
                    amount = decoder.readInt();
                    break;
                case 36133:
                    productCode = decoder.readInt();
                    break;
                case 1033:
                    sumPrice = decoder.readString();
                    break;
                case 10272:
                    status = decoder.readInt();
                    break;
                case 50613:
                    price = decoder.readString();
                    break;
                case 38828:
                    orderId = decoder.readInt();
                    break;
                case 44854:
                    dealOrderId = decoder.readInt();
                    break;

                default:
                    // Skipping the whole value of an unrecognised key keeps the next
                    // readMemberHash16 on a key boundary.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }
}
