/*
 * Describes one banner with two int ids, four strings (image, url, feedback, uniqueID) and a
 * boolean named galog. decode fills these seven fields from archive member keys. writeToParcel and
 * the private Parcel constructor copy them through an Android Parcel in a fixed order that differs
 * from both the field and the decode order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class Banner implements Parcelable, Decoding {

    static {
        b.a("e83edb9672dc496c97b265715aad8c35");
    }

    public static final DecodingFactory<Banner> DECODER = new DecodingFactory<Banner>() {
        public Banner[] createArray(int size) {
            return new Banner[size];
        }

        public Banner createInstance(int type) {
            // Returns a new instance only for type code 7526; any other code yields null.
            return (type == 7526 ? new Banner() : null);
        }

    };

    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    public int activityId;

    public String feedback;

    public boolean galog;

    public String image;

    public int iD;

    public String uniqueID;

    public String url;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads until a key of zero or less, and each recognised key overwrites its field. Key
        // 19790 also maps to url in AlbumPicInfo.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }

            switch (key) {
            case 2331:
                iD = decoder.readInt();
                break;
            case 17436:
                galog = decoder.readBoolean();
                break;
            case 19790:
                url = decoder.readString();
                break;
            case 41031:
                activityId = decoder.readInt();
                break;
            case 47061:
                feedback = decoder.readString();
                break;
            case 47745:
                uniqueID = decoder.readString();
                break;
            case 48396:
                image = decoder.readString();
                break;
            default:
                // Unknown members are skipped so the remaining keys are still read.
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
    public void writeToParcel(Parcel out, int flags) {
        // The write order is activityId, galog, uniqueID, feedback, iD, image, url, and the
        // constructor must read in exactly this order.
        out.writeInt(this.activityId);
        out.writeInt(this.galog ? 1 : 0);
        out.writeString(this.uniqueID);
        out.writeString(this.feedback);
        out.writeInt(this.iD);
        out.writeString(this.image);
        out.writeString(this.url);
    }

    public Banner() {
    }

    private Banner(Parcel in) {
        this.activityId = in.readInt();
        // galog comes back true only when the stored int is 1, matching the 1 or 0 that
        // writeToParcel stores.
        this.galog = in.readInt() == 1;
        this.uniqueID = in.readString();
        this.feedback = in.readString();
        this.iD = in.readInt();
        this.image = in.readString();
        this.url = in.readString();
    }

}
