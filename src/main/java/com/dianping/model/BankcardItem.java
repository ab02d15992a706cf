/*
 * Carries one bank card record: card number, bank name, an int array of business types, and
 * account, payment and verification codes. decode fills it from a tagged archive stream through a
 * chain of tag tests. writeToParcel and the private constructor copy the seven fields through an
 * Android Parcel. DECODER and CREATOR are the static factories used to build single objects or
 * arrays.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class BankcardItem implements Parcelable, ArchiveDecodable {
    public static final ArchiveFactory<BankcardItem> DECODER;
    public static final Creator<BankcardItem> CREATOR;
    public String bankCardNum;
    public String bankName;
    public int[] bizType;
    public int accountID;
    public int paymentStatusCode;
    public String verifyStatus;
    public int verifyStatusCode;

    public BankcardItem() {

    }

    @Override
    public void decode(ArchiveDecoder reader) throws ArchiveException {
        // Loops until nextTag returns zero or less, and each nested test rules out one tag. For
        // example, tag 31873 passes the 2986, 4413, 19968 and 22525 tests and sets verifyStatus.
        // Unmatched tags go to skipAny, and a repeated tag overwrites the earlier value.
        while (true) {
            int tag = reader.nextTag();
            if (tag <= 0) {
                return;
            } else if (tag != 2986) {
                if (tag != 4413) {
                    if (tag != 19968) {
                        if (tag != 22525) {
                            if (tag != 31873) {
                                if (tag != 35798) {
                                    if (tag != 53603) {
                                        reader.skipAny();
                                    } else {
                                        this.accountID = reader.readInt();
                                    }
                                } else {
                                    this.bankCardNum = reader.readString();
                                }
                            } else {
                                this.verifyStatus = reader.readString();
                            }
                        } else {
                            this.verifyStatusCode = reader.readInt();
                        }
                    } else {
                        this.bankName = reader.readString();
                    }
                } else {
                    this.paymentStatusCode = reader.readInt();
                }
            } else {
                // The whole array is assigned at once, replacing any array read earlier rather
                // than adding to it.
                this.bizType = reader.readIntArray();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The Parcel order is verifyStatus, verifyStatusCode, paymentStatusCode, accountID,
        // bizType, bankCardNum, bankName. The constructor below reads the same sequence, so any
        // change must be made on both sides.
        parcel.writeString(this.verifyStatus);
        parcel.writeInt(this.verifyStatusCode);
        parcel.writeInt(this.paymentStatusCode);
        parcel.writeInt(this.accountID);
        parcel.writeIntArray(this.bizType);
        parcel.writeString(this.bankCardNum);
        parcel.writeString(this.bankName);
    }

    private BankcardItem(Parcel parcel) {
        this.verifyStatus = parcel.readString();
        this.verifyStatusCode = parcel.readInt();
        this.paymentStatusCode = parcel.readInt();
        this.accountID = parcel.readInt();
        // createIntArray pairs with writeIntArray and allocates a new array of the written length.
        this.bizType = parcel.createIntArray();
        this.bankCardNum = parcel.readString();
        this.bankName = parcel.readString();
    }

    static {
        PaladinResources.register("29c0313c8855aceef660202a3471a926");
        DECODER = new ArchiveFactory<BankcardItem>() {
            public BankcardItem[] createArray(int n) {
                return new BankcardItem[n];
            }

            public BankcardItem createInstance(int n) {
                // Only id 38533 yields a new item, and other ids yield null.
                return n == 38533 ? new BankcardItem() : null;
            }
        };

        CREATOR = new Creator<BankcardItem>() {
            public BankcardItem createFromParcel(Parcel parcel) {
                return new BankcardItem(parcel);
            }

            public BankcardItem[] newArray(int n) {
                return new BankcardItem[n];
            }
        };
    }
}
