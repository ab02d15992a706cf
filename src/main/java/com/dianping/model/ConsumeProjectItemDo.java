/*
 * Describes one project row in a consumption listing: prices, a name and id, and view and
 * consumption totals, all as strings, plus three int fields for online status, type and days
 * online. decode reads these from an Unarchiver, choosing the field by the integer key that comes
 * before each value. The Parcel pair carries all eleven fields in one fixed sequence. totalConsume
 * and yesterdayConsume use keys 64431 and 25611, the same keys ConsumeShopItemDo uses for its
 * fields of those names.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ConsumeProjectItemDo implements Parcelable, Decoding {
    static {
        b.a("f574d8c2dd07847c904452e4bfa01ff6");
    }

    public static final DecodingFactory<ConsumeProjectItemDo> DECODER = new DecodingFactory<ConsumeProjectItemDo>() {

        public ConsumeProjectItemDo[] createArray(int n) {
            return new ConsumeProjectItemDo[n];
        }

        public ConsumeProjectItemDo createInstance(int n) {
            // Only type code 19200 gives a new instance; any other code yields null.
            if (n == 19200) {
                return new ConsumeProjectItemDo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<ConsumeProjectItemDo> CREATOR = new Parcelable.Creator<ConsumeProjectItemDo>() {

        public ConsumeProjectItemDo createFromParcel(Parcel parcel) {
            return new ConsumeProjectItemDo(parcel);
        }

        public ConsumeProjectItemDo[] newArray(int n) {
            return new ConsumeProjectItemDo[n];
        }
    };

    /**
     * 购买率
     */
    public String purchaseRate;
    /**
     * 总浏览人数
     */
    public String totalView;
    /**
     * 总消费金额
     */
    public String totalConsume;
    /**
     * 昨日金额
     */
    public String yesterdayConsume;
    /**
     * 是否上线
     */
    public int isOnline;
    /**
     * 项目类型
     */
    public int type;
    /**
     * 上线天数
     */
    public int onlineDays;
    /**
     * 原价
     */
    public String originalPrice;
    /**
     * 价格
     */
    public String price;
    /**
     * 项目名称
     */
    public String dealGroupName;
    /**
     * 项目id
     */
    public String dealGroupId;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads key after key until one is zero or negative. Each key fixes the kind of value that
        // follows: the int fields call readInt and the rest call readString. A key therefore must
        // not move between those groups unless the stream changes with it. Unrecognised keys are
        // passed over with skipAnyObject.
        while (true) {
            int n = unarchiver.readMemberHash16();
            if (n <= 0) {
                break;
            }
            switch (n) {
                default:
                    unarchiver.skipAnyObject();
                    break;
                case 58255:
                    // isOnline is kept as an int, not a boolean, so whatever integer the stream
                    // carries is stored unchanged and parcelled with writeInt.
                    this.isOnline = unarchiver.readInt();
                    break;
                case 52105:
                    this.onlineDays = unarchiver.readInt();
                    break;
                case 31747:
                    this.originalPrice = unarchiver.readString();
                    break;
                case 50613:
                    this.price = unarchiver.readString();
                    break;
                // Worked case: key 882 followed by the integer 2 sets type to 2, and a later 882
                // in the same stream would overwrite it.
                case 882:
                    this.type = unarchiver.readInt();
                    break;
                case 13027:
                    this.totalView = unarchiver.readString();
                    break;
                case 25611:
                    this.yesterdayConsume = unarchiver.readString();
                    break;
                case 10879:
                    this.purchaseRate = unarchiver.readString();
                    break;
                case 64431:
                    this.totalConsume = unarchiver.readString();
                    break;
                case 59116:
                    this.dealGroupName = unarchiver.readString();
                    break;
                case 28306:
                    this.dealGroupId = unarchiver.readString();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes four strings, three ints, then four strings. The constructor reads them in that
        // same order, and any mismatch would shift every later field.
        out.writeString(this.purchaseRate);
        out.writeString(this.totalView);
        out.writeString(this.totalConsume);
        out.writeString(this.yesterdayConsume);
        out.writeInt(this.isOnline);
        out.writeInt(this.type);
        out.writeInt(this.onlineDays);
        out.writeString(this.originalPrice);
        out.writeString(this.price);
        out.writeString(this.dealGroupName);
        out.writeString(this.dealGroupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ConsumeProjectItemDo() {
    }

    /**
     * Mirrors writeToParcel exactly, so any new field must go at the same position in both
     * methods.
     */
    private ConsumeProjectItemDo(Parcel source) {
        purchaseRate = source.readString();
        totalView = source.readString();
        totalConsume = source.readString();
        yesterdayConsume = source.readString();
        isOnline = source.readInt();
        type = source.readInt();
        onlineDays = source.readInt();
        originalPrice = source.readString();
        price = source.readString();
        dealGroupName = source.readString();
        dealGroupId = source.readString();
    }
}
