/*
 * Holds the details of one receipt as ten string fields covering deal group, deal, prices, shop,
 * branch, times and serial number. DECODER supplies the empty instance, and decode walks a stream
 * of hash-tagged members, storing each known one. The class is also Parcelable: writeToParcel and
 * the private constructor share one field order that both must keep.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ReceiptInfo implements Parcelable, Decoding {
    static {
        b.a("32e7d3809ce47d5e8386f2a3622c218a");
    }

    public static final DecodingFactory<ReceiptInfo> DECODER = new DecodingFactory<ReceiptInfo>() {
        public ReceiptInfo[] createArray(int i) {
            return new ReceiptInfo[i];
        }

        public ReceiptInfo createInstance(int i) {
            // Only tag 51837 yields an instance; other tags give null.
            return i == 51837 ? new ReceiptInfo() : null;
        }
    };
    public static final Creator<ReceiptInfo> CREATOR = new Creator<ReceiptInfo>() {
        public ReceiptInfo createFromParcel(Parcel parcel) {
            return new ReceiptInfo(parcel);
        }

        public ReceiptInfo[] newArray(int i) {
            return new ReceiptInfo[i];
        }
    };
    public String dealGroupID;
    public String beginTime;
    public String dealGroupTitle;
    public String dealTitle;
    public String marketPrice;
    public String dealPrice;
    public String branchName;
    public String shopName;
    public String useTime;
    public String serialNumber;

    public int describeContents() {
        return 0;
    }

    /**
     * The nested checks compare the hash against ten known values in ascending order and fall
     * through to a skip. Every match is read as a string. For example, hash 11651 sets shopName,
     * an unlisted hash such as 1000 is skipped, and a following 0 returns with the other nine
     * fields still null.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                if (readMemberHash16 != 5836) {
                    if (readMemberHash16 != 8049) {
                        // Hash 11651 also names shopName in ReceiptDetailDo, and both classes read
                        // it as a string.
                        if (readMemberHash16 != 11651) {
                            if (readMemberHash16 != 21170) {
                                if (readMemberHash16 != 27092) {
                                    if (readMemberHash16 != 28402) {
                                        if (readMemberHash16 != 34843) {
                                            if (readMemberHash16 != 54665) {
                                                if (readMemberHash16 != 56500) {
                                                    if (readMemberHash16 != 60981) {
                                                        // Skipping consumes the unknown member's value, so
                                                        // the next hash read lines up with the following
                                                        // member.
                                                        unarchiver.skipAnyObject();
                                                    } else {
                                                        this.dealPrice = unarchiver.readString();
                                                    }
                                                } else {
                                                    this.serialNumber = unarchiver.readString();
                                                }
                                            } else {
                                                this.beginTime = unarchiver.readString();
                                            }
                                        } else {
                                            this.branchName = unarchiver.readString();
                                        }
                                    } else {
                                        this.dealGroupID = unarchiver.readString();
                                    }
                                } else {
                                    this.marketPrice = unarchiver.readString();
                                }
                            } else {
                                this.useTime = unarchiver.readString();
                            }
                        } else {
                            this.shopName = unarchiver.readString();
                        }
                    } else {
                        this.dealTitle = unarchiver.readString();
                    }
                } else {
                    this.dealGroupTitle = unarchiver.readString();
                }
            } else {
                return;
            }
        }
    }

    /**
     * The ten strings go out in a fixed order that the constructor reads back in. Because every
     * field is a string, reordering only one side would not fail; it would move values into the
     * wrong fields.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.dealGroupID);
        parcel.writeString(this.beginTime);
        parcel.writeString(this.dealGroupTitle);
        parcel.writeString(this.dealTitle);
        parcel.writeString(this.marketPrice);
        parcel.writeString(this.dealPrice);
        parcel.writeString(this.branchName);
        parcel.writeString(this.shopName);
        parcel.writeString(this.useTime);
        parcel.writeString(this.serialNumber);
    }

    public ReceiptInfo() {
    }

    /**
     * Reads in the same order writeToParcel wrote. A field that was null when written comes back
     * as null from readString.
     */
    private ReceiptInfo(Parcel parcel) {
        this.dealGroupID = parcel.readString();
        this.beginTime = parcel.readString();
        this.dealGroupTitle = parcel.readString();
        this.dealTitle = parcel.readString();
        this.marketPrice = parcel.readString();
        this.dealPrice = parcel.readString();
        this.branchName = parcel.readString();
        this.shopName = parcel.readString();
        this.useTime = parcel.readString();
        this.serialNumber = parcel.readString();
    }
}
