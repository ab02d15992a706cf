/*
 * Describes one displayed reducer entry: deal picture, prices, promo title, begin and end dates,
 * id, status and stock. decode fills the nine fields from hash-keyed members of an Unarchiver
 * stream. writeToParcel and the private Parcel constructor copy them through a Parcel in a fixed
 * order of their own. ReducerListDo builds arrays of this type through DECODER and CREATOR, and
 * prices and dates stay strings as received.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ReducerDisplayDo implements Parcelable, Decoding {
    public static final DecodingFactory<ReducerDisplayDo> DECODER = new DecodingFactory<ReducerDisplayDo>() {
        public ReducerDisplayDo[] createArray(int size) {
            return new ReducerDisplayDo[size];
        }

        // Only type id 23813 produces an instance; other ids return null.
        public ReducerDisplayDo createInstance(int type) {
            if (type == 23813) {
                return new ReducerDisplayDo();
            }
            return null;
        }
    };
    public static final Creator<ReducerDisplayDo> CREATOR = new Creator<ReducerDisplayDo>() {
        public ReducerDisplayDo createFromParcel(Parcel in) {
            return new ReducerDisplayDo(in);
        }

        public ReducerDisplayDo[] newArray(int size) {
            return new ReducerDisplayDo[size];
        }
    };
    public String dealPicUrl;
    public String dealPrice;
    public String promoPrice;
    public String promoTitleDesc;
    public String reducerBeginDate;
    public String reducerEndDate;
    public int reducerId;
    public int reducerStatus;
    public int totalStock;

    static {
        b.a("1bf4c93d6f652d34076c374068950011");
    }

    public ReducerDisplayDo() {}

    /**
     * The order is totalStock, end date, begin date, promo title, promo price, deal price, picture
     * url, reducerId, reducerStatus, matching writeToParcel exactly. One int comes before six
     * strings and two ints come after them, so a new field must be inserted at the same position
     * on both sides.
     */
    private ReducerDisplayDo(Parcel in) {
        this.totalStock = in.readInt();
        this.reducerEndDate = in.readString();
        this.reducerBeginDate = in.readString();
        this.promoTitleDesc = in.readString();
        this.promoPrice = in.readString();
        this.dealPrice = in.readString();
        this.dealPicUrl = in.readString();
        this.reducerId = in.readInt();
        this.reducerStatus = in.readInt();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.totalStock);
        out.writeString(this.reducerEndDate);
        out.writeString(this.reducerBeginDate);
        out.writeString(this.promoTitleDesc);
        out.writeString(this.promoPrice);
        out.writeString(this.dealPrice);
        out.writeString(this.dealPicUrl);
        out.writeInt(this.reducerId);
        out.writeInt(this.reducerStatus);
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Members may arrive in any order, and each positive hash sets at most one field; zero
            // or below ends the object.
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 10309:
                        this.reducerStatus = unarchiver.readInt();
                        break;
                    case 10346:
                        this.reducerEndDate = unarchiver.readString();
                        break;
                    case 15951:
                        this.totalStock = unarchiver.readInt();
                        break;
                    case 38279:
                        this.promoPrice = unarchiver.readString();
                        break;
                    case 47426:
                        this.reducerBeginDate = unarchiver.readString();
                        break;
                    case 58719:
                        this.dealPicUrl = unarchiver.readString();
                        break;
                    case 59358:
                        this.promoTitleDesc = unarchiver.readString();
                        break;
                    case 60700:
                        this.reducerId = unarchiver.readInt();
                        break;
                    case 60981:
                        this.dealPrice = unarchiver.readString();
                        break;
                    // Unrecognised members are skipped so extra members do not break decoding.
                    // Fields not sent keep 0 or null; for example, a stream holding only 60700 and
                    // 10309 leaves every string null and totalStock at 0.
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }
}
