/*
 * Groups three int fields with a nested IrisSimpleMsg result. decode reads the nested message by
 * delegating to IrisSimpleMsg.DECODER. The parcel path writes matchId, orderId and statusCode and
 * then the message, and the private constructor reads them back in that same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class IrisSubmitOrderResult implements Parcelable, Decoding {

    static {
        b.a("6eb94f2a61d4155cc1df64d3b4b64ee0");
    }

    public static final DecodingFactory<IrisSubmitOrderResult> DECODER = new DecodingFactory<IrisSubmitOrderResult>() {
        @Override
        public IrisSubmitOrderResult[] createArray(int size) {
            return new IrisSubmitOrderResult[size];
        }

        @Override
        public IrisSubmitOrderResult createInstance(int type) {
            // Only tag 7540 creates an instance; other tags return null.
            if (type == 7540) {
                return new IrisSubmitOrderResult();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<IrisSubmitOrderResult> CREATOR = new Parcelable.Creator<IrisSubmitOrderResult>() {
        @Override
        public IrisSubmitOrderResult createFromParcel(Parcel parcel) {
            return new IrisSubmitOrderResult(parcel);
        }

        @Override
        public IrisSubmitOrderResult[] newArray(int size) {
            return new IrisSubmitOrderResult[size];
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Key 141 fills statusCode, 38828 fills orderId and 35063 fills matchId. Key 9615 reads a
        // nested object through IrisSimpleMsg.DECODER rather than a primitive, and unmatched keys
        // go to skipAnyObject.
        for (int key = unarchiver.readMemberHash16(); key > 0; key = unarchiver.readMemberHash16()) {
            switch(key) {
            case 141:
                this.statusCode = unarchiver.readInt();
                break;
            case 9615:
                this.result = unarchiver.readObject(IrisSimpleMsg.DECODER);
                break;
            case 35063:
                this.matchId = unarchiver.readInt();
                break;
            case 38828:
                this.orderId = unarchiver.readInt();
                break;
            default:
                unarchiver.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.matchId);
        parcel.writeInt(this.orderId);
        parcel.writeInt(this.statusCode);
        // writeParcelable stores the object's class name ahead of its writeToParcel output, which
        // is why the reader needs a class loader. A null result is written as a null class name
        // and read back as null.
        parcel.writeParcelable(this.result, flags);
    }

    public IrisSubmitOrderResult() {
    }

    private IrisSubmitOrderResult(Parcel parcel) {
        this.matchId = parcel.readInt();
        this.orderId = parcel.readInt();
        this.statusCode = parcel.readInt();
        // The SingleClassLoader built from IrisSimpleMsg.class is passed as the loader for the
        // class name that writeParcelable stored. This read must stay last to match the write
        // order.
        this.result = (IrisSimpleMsg)parcel.readParcelable(new SingleClassLoader(IrisSimpleMsg.class));
    }

    /**
     * 匹配id
     * 
     * <p>
     * Type: int
     */
    public int matchId;
    /**
     * 订单id
     * 
     * <p>
     * Type: int
     */
    public int orderId;
    /**
     * 状态
     * 
     * <p>
     * Type: int
     */
    public int statusCode;
    /**
     * 通用返回
     * 
     * <p>
     * Type: IrisSimpleMsg
     */
    public IrisSimpleMsg result;
}
