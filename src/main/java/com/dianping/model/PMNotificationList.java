/*
 * Holds one page of PMNotification entries with paging values: startIndex, nextStartIndex,
 * recordCount, an isEnd flag and a userId. decode fills it from member-hashed Unarchiver data and
 * decodes the entries with PMNotification.DECODER. The Parcel pair stores the five scalars first
 * and the entry array last, rebuilding entries through PMNotification.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class PMNotificationList implements Parcelable, Decoding {
    public static final DecodingFactory<PMNotificationList> DECODER = new DecodingFactory<PMNotificationList>() {
        @Override
        public final PMNotificationList[] createArray(int i) {
            return new PMNotificationList[i];
        }

        @Override
        public final PMNotificationList createInstance(int i) {
            // Only type hash 10810 produces an instance.
            if (i == 10810) {
                return new PMNotificationList();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<PMNotificationList> CREATOR;
    public boolean isEnd;
    public PMNotification[] list;
    public int nextStartIndex;
    public int recordCount;
    public int startIndex;
    public int userId;

    static {
        b.a("7355121e63291caef8c6bce85c2ecd46");
        CREATOR = new Creator<PMNotificationList>() {
            @Override
            public final PMNotificationList createFromParcel(Parcel parcel) {
                return new PMNotificationList(parcel);
            }

            @Override
            public final PMNotificationList[] newArray(int i) {
                return new PMNotificationList[i];
            }
        };
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Runs until a non-positive member hash, skipping unknown members. The userId member uses
        // hash 36342, the same number PMNotification uses for its own userId.
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 3851:
                        this.isEnd = unarchiver.readBoolean();
                        break;
                    case 6013:
                        this.recordCount = unarchiver.readInt();
                        break;
                    case 9370:
                        // readArray with the element DECODER yields a PMNotification[]. list stays
                        // null if this member is absent.
                        this.list = unarchiver.readArray(PMNotification.DECODER);
                        break;
                    case 22275:
                        this.nextStartIndex = unarchiver.readInt();
                        break;
                    case 36342:
                        this.userId = unarchiver.readInt();
                        break;
                    case 43620:
                        this.startIndex = unarchiver.readInt();
                        break;
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.userId);
        parcel.writeInt(this.recordCount);
        parcel.writeInt(this.nextStartIndex);
        // isEnd is stored as int 1 or 0, and the constructor treats only 1 as true.
        parcel.writeInt(this.isEnd ? 1 : 0);
        parcel.writeInt(this.startIndex);
        // writeTypedArray writes a length and then each element, or a null marker for a null
        // array. createTypedArray reverses this and gives null back for a null list. The array
        // goes last, matching the constructor.
        parcel.writeTypedArray(this.list, i);
    }

    public PMNotificationList() {
    }

    private PMNotificationList(Parcel parcel) {
        this.userId = parcel.readInt();
        this.recordCount = parcel.readInt();
        this.nextStartIndex = parcel.readInt();
        boolean z = true;
        if (parcel.readInt() != 1) {
            z = false;
        }
        this.isEnd = z;
        this.startIndex = parcel.readInt();
        this.list = parcel.createTypedArray(PMNotification.CREATOR);
    }
}
