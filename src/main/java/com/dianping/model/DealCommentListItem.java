/*
 * Holds one comment entry of three strings and an int score, and fills it in two ways. decode
 * reads the fields from an Unarchiver by member id. writeToParcel and the private Parcel
 * constructor copy the same four values across an Android Parcel. DECODER and CREATOR are the
 * static entry points used to build single instances and arrays.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class DealCommentListItem implements Parcelable, Decoding {

    public static final DecodingFactory<DealCommentListItem> DECODER = new DecodingFactory<DealCommentListItem>() {
        public DealCommentListItem[] createArray(int size) {
            return new DealCommentListItem[size];
        }

        public DealCommentListItem createInstance(int type) {
            // Only type code 11189 produces an instance. Any other code returns null, so a caller
            // asking with a mismatched type gets nothing.
            if (type == 11189) {
                return new DealCommentListItem();
            }
            return null;
        }
    };

    public static final Creator<DealCommentListItem> CREATOR = new Creator<DealCommentListItem>() {
        public DealCommentListItem createFromParcel(Parcel source) {
            return new DealCommentListItem(source);
        }

        public DealCommentListItem[] newArray(int size) {
            return new DealCommentListItem[size];
        }
    };

    static {
        b.a("cbb8211465203f353486b39eef82666c");
    }

    public String comment;
    public String lastDate;
    public String userNickName;
    public int score;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Members are matched by id, not by position, so their order in the stream does not
            // matter. A repeated id overwrites the earlier value, and a field that never arrives
            // keeps its default of null or 0.
            int memberId = decoder.readMemberHash16();
            // A zero or negative id ends the member list and returns.
            if (memberId <= 0) {
                return;
            } else if (memberId == 7649) {
                this.comment = decoder.readString();
            } else if (memberId == 19122) {
                this.score = decoder.readInt();
            } else if (memberId == 9652) {
                this.userNickName = decoder.readString();
            } else if (memberId == 45906) {
                this.lastDate = decoder.readString();
            } else {
                // Unrecognised ids are skipped instead of failing, so extra members in the stream
                // do not stop decoding.
                decoder.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Parcel data is positional, so this write order must match the reads in the private
        // constructor exactly, or every later field comes back shifted.
        dest.writeString(comment);
        dest.writeString(lastDate);
        dest.writeString(userNickName);
        dest.writeInt(score);
    }

    public DealCommentListItem() {
    }

    private DealCommentListItem(Parcel in) {
        comment = in.readString();
        lastDate = in.readString();
        userNickName = in.readString();
        score = in.readInt();
    }
}
