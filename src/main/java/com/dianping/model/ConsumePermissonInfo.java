/*
 * Carries a customer name, an administrator's account, phone and name, and a permission flag. It
 * is filled from an Unarchiver stream by matching integer keys, or rebuilt from a Parcel. The
 * Parcel path writes four strings and then one int, and reads them back in that same order, so the
 * two methods must change together. decode accepts any key order and skips keys it does not
 * recognise.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ConsumePermissonInfo implements Parcelable, Decoding {
    static {
        b.a("ed7b4a71aee8247dc79ab7b48b70ae69");
    }

    public static final DecodingFactory<ConsumePermissonInfo> DECODER = new DecodingFactory<ConsumePermissonInfo>() {

        public ConsumePermissonInfo[] createArray(int n) {
            return new ConsumePermissonInfo[n];
        }

        public ConsumePermissonInfo createInstance(int n) {
            // Returns a new empty object only for type code 5055; every other code gives null.
            if (n == 5055) {
                return new ConsumePermissonInfo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<ConsumePermissonInfo> CREATOR = new Parcelable.Creator<ConsumePermissonInfo>() {

        public ConsumePermissonInfo createFromParcel(Parcel parcel) {
            return new ConsumePermissonInfo(parcel);
        }

        public ConsumePermissonInfo[] newArray(int n) {
            return new ConsumePermissonInfo[n];
        }
    };

    /**
     *  客户姓名
     */
    public String customerName;
    /**
     *  管理员账户
     */
    public String adminAccount;
    /**
     *  管理员电话
     */
    public String adminPhone;
    /**
     * 管理员名字
     */
    public String adminName;
    /**
     * 是否有权限
     */
    public boolean hasPermission;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Loops until readMemberHash16 returns zero or a negative value. Each recognised key reads
        // one value of the matching kind into its field. Unknown keys are skipped with
        // skipAnyObject so the stream stays aligned for the next key. Missing keys leave the
        // strings null and hasPermission false.
        while (true) {
            int n = unarchiver.readMemberHash16();
            if (n <= 0) {
                break;
            }
            switch (n) {
                default:
                    unarchiver.skipAnyObject();
                    break;
                case 16771:
                    this.adminPhone = unarchiver.readString();
                    break;
                case 23402:
                    this.adminAccount = unarchiver.readString();
                    break;
                case 21044:
                    // For example, key 21044 followed by a true value sets hasPermission to true.
                    this.hasPermission = unarchiver.readBoolean();
                    break;
                case 40155:
                    this.customerName = unarchiver.readString();
                    break;
                case 43750:
                    this.adminName = unarchiver.readString();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.customerName);
        out.writeString(this.adminAccount);
        out.writeString(this.adminPhone);
        out.writeString(this.adminName);
        // Written last as 1 or 0; the constructor treats only 1 as true.
        out.writeInt(this.hasPermission ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ConsumePermissonInfo() {
    }

    /**
     * Must mirror writeToParcel field for field: customerName, adminAccount, adminPhone,
     * adminName, then the flag.
     */
    private ConsumePermissonInfo(Parcel source) {
        customerName = source.readString();
        adminAccount = source.readString();
        adminPhone = source.readString();
        adminName = source.readString();
        hasPermission = source.readInt() == 1;
    }
}
