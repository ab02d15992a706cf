/*
 * Represents one notification entry: an id, a user id, a name, an image string, a quote and a time
 * value. decode reads these from Unarchiver members identified by 16-bit hashes and skips the
 * rest. writeToParcel and the private constructor move them through a Parcel in the order time,
 * quote, image, name, userId, id. PMNotificationList decodes arrays of this type through DECODER
 * and rebuilds them through CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class PMNotification implements Parcelable, Decoding {
    public static final DecodingFactory<PMNotification> DECODER = new DecodingFactory<PMNotification>() {
        @Override
        public final PMNotification[] createArray(int i) {
            return new PMNotification[i];
        }

        @Override
        public final PMNotification createInstance(int i) {
            // Accepts only type hash 44149 and returns null otherwise.
            if (i == 44149) {
                return new PMNotification();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<PMNotification> CREATOR;
    public String image;
    public String name;
    public String quote;
    public long time;
    public int userId;
    public int id;

    static {
        b.a("4420d54e01ae743ceb41f9e996e329d2");
        CREATOR = new Creator<PMNotification>() {
            @Override
            public final PMNotification createFromParcel(Parcel parcel) {
                return new PMNotification(parcel);
            }

            @Override
            public final PMNotification[] newArray(int i) {
                return new PMNotification[i];
            }
        };
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads member hash and value pairs until a hash of zero or less. Unknown members are
        // skipped so the stream position stays correct for the next hash.
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 2363:
                        this.id = unarchiver.readInt();
                        break;
                    case 19184:
                        this.quote = unarchiver.readString();
                        break;
                    case 36342:
                        this.userId = unarchiver.readInt();
                        break;
                    case 48396:
                        this.image = unarchiver.readString();
                        break;
                    case 50890:
                        // readDate's result is kept in the long field time and written with
                        // writeLong, so the full 64-bit value survives a Parcel round trip.
                        this.time = unarchiver.readDate();
                        break;
                    case 61071:
                        this.name = unarchiver.readString();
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
        // The private constructor reads in exactly this order. time goes first as a long, so
        // inserting a field before it on one side only would misread every field after it.
        parcel.writeLong(this.time);
        parcel.writeString(this.quote);
        parcel.writeString(this.image);
        parcel.writeString(this.name);
        parcel.writeInt(this.userId);
        parcel.writeInt(this.id);
    }

    public PMNotification() {
    }

    private PMNotification(Parcel parcel) {
        this.time = parcel.readLong();
        this.quote = parcel.readString();
        this.image = parcel.readString();
        this.name = parcel.readString();
        this.userId = parcel.readInt();
        this.id = parcel.readInt();
    }
}
