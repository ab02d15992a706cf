/*
 * Holds the details of one bank card record: its verification status and reason, bank and branch
 * names, card number, location, account holder, account type, payment status and business type
 * codes. decode fills these thirteen fields from an archive stream by matching each member key in
 * a switch, and skips any key it does not know. writeToParcel and the private Parcel constructor
 * copy the same thirteen fields through an Android Parcel: the ints and the int array first, then
 * the strings.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

/**
 * 银行卡详情
 */
public class BankCardDetail implements Parcelable, Decoding {

    static {
        b.a("e1fefdb0f8a100ee61d52e03a6fd09de");
    }

    public static final DecodingFactory<BankCardDetail> DECODER = new DecodingFactory<BankCardDetail>() {
        @Override
        public BankCardDetail[] createArray(int size) {
            return new BankCardDetail[size];
        }

        public BankCardDetail createInstance(int type) {
            // Creates an instance only for type code 41239; other codes yield null.
            return (type == 41239 ? new BankCardDetail() : null);
        }

    };

    public static final Creator<BankCardDetail> CREATOR = new Creator<BankCardDetail>() {
        @Override
        public BankCardDetail createFromParcel(Parcel source) {
            return new BankCardDetail(source);
        }

        @Override
        public BankCardDetail[] newArray(int size) {
            return new BankCardDetail[size];
        }
    };

    /**
     * 银行卡详情返回码
     */
    public int verifyStatusCode;

    /**
     * 银行卡绑定状态
     */
    public String verifyStatus;

    /**
     * 收款方开户行名称
     */
    public String bankName;

    /**
     * 收款银行卡卡号
     */
    public String bankCardNum;

    /**
     * 收款方开户支行名称
     */
    public String bankBranchName;

    /**
     * 收款方开户支行所在市
     */
    public String city;

    /**
     * 收款方开户支行所在省
     */
    public String province;

    /**
     * 收款方真实姓名
     */
    public String accountName;

    /**
     * 账户类型id
     */
    public int accountTypeCode;

    /**
     * 账户类型
     */
    public String accountTypeContent;

    /**
     * 审核未通过原因
     */
    public String verifyDes;

    /**
     * 核销金额支付状态
     */
    public int paymentStatusCode;

    /**
     * 银行卡业务类型
     */
    public int[] bizType;

    @Override
    public void decode(final Unarchiver decoder) throws ArchiveException {
        // Reads key and value pairs until a key of zero or less. Fields whose keys are absent keep
        // their defaults: 0 for the ints and null for the strings and bizType.
        while (true) {
            final int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }

            switch (key) {
                case 2986:
                    // bizType receives the whole int array from the stream, replacing any earlier
                    // value.
                    bizType = decoder.readIntArray();
                    break;
                case 3499:
                    city = decoder.readString();
                    break;
                case 4413:
                    paymentStatusCode = decoder.readInt();
                    break;
                case 18350:
                    province = decoder.readString();
                    break;
                case 19968:
                    bankName = decoder.readString();
                    break;
                case 22525:
                    verifyStatusCode = decoder.readInt();
                    break;
                case 26546:
                    accountTypeCode = decoder.readInt();
                    break;
                case 27388:
                    bankBranchName = decoder.readString();
                    break;
                case 30074:
                    accountTypeContent = decoder.readString();
                    break;
                case 31873:
                    verifyStatus = decoder.readString();
                    break;
                case 35798:
                    bankCardNum = decoder.readString();
                    break;
                case 46821:
                    verifyDes = decoder.readString();
                    break;
                case 54591:
                    accountName = decoder.readString();
                    break;
                default:
                    // Skipping unknown members lets the stream carry fields this class does not
                    // declare without breaking the read.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The Parcel layout groups values by type rather than following field or decode order. The
        // constructor must read the same sequence: three ints, the int array, then nine strings.
        dest.writeInt(verifyStatusCode);
        dest.writeInt(paymentStatusCode);
        dest.writeInt(accountTypeCode);
        dest.writeIntArray(bizType);
        dest.writeString(verifyDes);
        dest.writeString(verifyStatus);
        dest.writeString(bankBranchName);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(bankName);
        dest.writeString(bankCardNum);
        dest.writeString(accountName);
        dest.writeString(accountTypeContent);
    }

    public BankCardDetail() {
    }

    private BankCardDetail(final Parcel in) {
        verifyStatusCode = in.readInt();
        paymentStatusCode = in.readInt();
        accountTypeCode = in.readInt();
        // createIntArray pairs with writeIntArray and gives a new array, or null when null was
        // written.
        bizType = in.createIntArray();
        verifyDes = in.readString();
        verifyStatus = in.readString();
        bankBranchName = in.readString();
        city = in.readString();
        province = in.readString();
        bankName = in.readString();
        bankCardNum = in.readString();
        accountName = in.readString();
        accountTypeContent = in.readString();
    }
}
