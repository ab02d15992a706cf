/*
 * Holds the result of a QR receipt check (a message, a boolean flag, a nested deal list and a user
 * id) and moves it between two formats. DECODER creates an empty instance, and decode fills it
 * from hash-tagged members read off an Unarchiver until a non-positive hash ends the object. The
 * object can also be passed between Android components as a Parcelable. For that, writeToParcel
 * and the private Parcel constructor must handle the four fields in the same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class QRReceiptCheckResponse implements Parcelable, Decoding {
    static {
        b.a("d14b25ad136f2ff9f5e816b9388222c2");
    }

    public static final DecodingFactory<QRReceiptCheckResponse> DECODER = new DecodingFactory<QRReceiptCheckResponse>() {
        public QRReceiptCheckResponse[] createArray(int i) {
            return new QRReceiptCheckResponse[i];
        }

        // The archive layer builds this type only when the type tag it passes is 20147. Any other
        // tag returns null and no instance.
        public QRReceiptCheckResponse createInstance(int i) {
            return i == 20147 ? new QRReceiptCheckResponse() : null;
        }
    };
    /**
     * Android rebuilds instances through this creator, which hands the Parcel to the private
     * constructor below.
     */
    public static final Creator<QRReceiptCheckResponse> CREATOR = new Creator<QRReceiptCheckResponse>() {
        public QRReceiptCheckResponse createFromParcel(Parcel parcel) {
            return new QRReceiptCheckResponse(parcel);
        }

        public QRReceiptCheckResponse[] newArray(int i) {
            return new QRReceiptCheckResponse[i];
        }
    };
    public String message;
    public boolean isMtExist;
    public QRReceiptCheckDealInfoList dealList;
    public int userId;

    public int describeContents() {
        return 0;
    }

    /**
     * Members can arrive in any order. Each known hash sets one field, and unknown hashes have
     * their value skipped. Fields that never appear in the stream keep their defaults: null, false
     * or 0.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                if (readMemberHash16 != 3012) {
                    if (readMemberHash16 != 19723) {
                        if (readMemberHash16 != 36342) {
                            if (readMemberHash16 != 57351) {
                                unarchiver.skipAnyObject();
                            } else {
                                this.isMtExist = unarchiver.readBoolean();
                            }
                        } else {
                            this.userId = unarchiver.readInt();
                        }
                    } else {
                        // The nested list goes through its own DECODER, so that factory's tag
                        // check decides whether an object is built here.
                        this.dealList = unarchiver.readObject(QRReceiptCheckDealInfoList.DECODER);
                    }
                } else {
                    this.message = unarchiver.readString();
                }
            } else {
                return;
            }
        }
    }

    /**
     * The field order is the contract with the Parcel constructor, which reads message, flag, list
     * and user id in exactly this sequence. Reordering only one side would shift every later
     * value.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.message);
        // The boolean is stored as an int: 1 for true, 0 for false.
        parcel.writeInt(this.isMtExist ? 1 : 0);
        parcel.writeParcelable(this.dealList, i);
        parcel.writeInt(this.userId);
    }

    public QRReceiptCheckResponse() {
    }

    private QRReceiptCheckResponse(Parcel parcel) {
        this.message = parcel.readString();
        boolean z = true;
        // Only a stored 1 gives true; any other int, such as 0, gives false.
        if (parcel.readInt() != 1) {
            z = false;
        }
        this.isMtExist = z;
        // readParcelable uses the supplied class loader to resolve the nested object's class, so
        // it must be able to load QRReceiptCheckDealInfoList.
        this.dealList = (QRReceiptCheckDealInfoList) parcel.readParcelable(new SingleClassLoader(QRReceiptCheckDealInfoList.class));
        this.userId = parcel.readInt();
    }
}
