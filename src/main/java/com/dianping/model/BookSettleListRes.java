/*
 * Holds a title, a nested BookSettleDo, a next start index and an end flag, and moves them between
 * two forms. decode fills the fields from an archive stream read by an Unarchiver. writeToParcel
 * and the private Parcel constructor copy the same four fields across Android parcels. DECODER
 * creates instances for archive reading and CREATOR for parcel reading. The parcel writer and
 * reader must keep one shared field order, because parcel data carries no field tags.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BookSettleListRes implements Parcelable, Decoding {

    static {
        b.a("c43a2842f6222d4195826561ad804ee4");
    }

    public static final DecodingFactory<BookSettleListRes> DECODER = new DecodingFactory<BookSettleListRes>() {
        public BookSettleListRes[] createArray(int size) {
            return new BookSettleListRes[size];
        }

        public BookSettleListRes createInstance(int type) {
            // Only type 37870 produces an instance; any other type value returns null.
            if (type == 37870) {
                return new BookSettleListRes();
            }
            return null;
        }
    };

    public static final Creator<BookSettleListRes> CREATOR = new Creator<BookSettleListRes>() {
        public BookSettleListRes[] newArray(int size) {
            return new BookSettleListRes[size];
        }

        public BookSettleListRes createFromParcel(Parcel source) {
            return new BookSettleListRes(source);
        }
    };

    public boolean isEnd;
    public BookSettleDo list;
    public String title;
    public int nextStartIndex;

    /**
     * Reads tagged members until the unarchiver returns a hash of zero or less. A member missing
     * from the stream keeps its Java default (null, false or 0), and a hash that appears twice
     * overwrites the earlier value.
     */
    public void decode(final Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            final int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                break;
            }
            switch (memberHash) {
                case 14057:
                    this.title = unarchiver.readString();
                    continue;
                case 3851:
                    this.isEnd = unarchiver.readBoolean();
                    continue;
                case 22275:
                    this.nextStartIndex = unarchiver.readInt();
                    continue;
                case 9370:
                    this.list = unarchiver.readObject(BookSettleDo.DECODER);
                    continue;
                default:
                    // An unrecognised hash has its whole value skipped, so the next
                    // readMemberHash16 starts at the following member rather than inside unread
                    // data.
                    unarchiver.skipAnyObject();
                    continue;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes list, title, nextStartIndex, isEnd in that order; the private constructor reads them
     * in exactly this order, so reordering one side alone corrupts every later field.
     */
    public void writeToParcel(Parcel parcel, final int flags) {
        parcel.writeParcelable(this.list, flags);
        parcel.writeString(this.title);
        parcel.writeInt(this.nextStartIndex);
        // The boolean travels as an int: true is written as 1 and false as 0.
        parcel.writeInt(this.isEnd ? 1 : 0);
    }

    public BookSettleListRes() {
    }

    private BookSettleListRes(final Parcel parcel) {
        // readParcelable loads the nested object's class through the supplied class loader, built
        // here around BookSettleDo; a null list written above comes back as null.
        this.list = (BookSettleDo) parcel.readParcelable(new SingleClassLoader(BookSettleDo.class));
        this.title = parcel.readString();
        this.nextStartIndex = parcel.readInt();
        // Only the value 1 maps back to true, matching the 1/0 encoding in writeToParcel.
        this.isEnd = (parcel.readInt() == 1);
    }
}
