/*
 * Describes one activity entry with six string fields: id, link, icon, count, description and
 * title. The archive path fills them by member hash in decode. The parcel path writes and reads
 * them in declaration order. ActivityModel holds arrays of these items and uses DECODER and
 * CREATOR to decode and unparcel them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ActivityItem implements Parcelable, Decoding {

    static {
        b.a("7a20b8685f33fa6d5b3d9259544970dc");
    }

    public static final DecodingFactory<ActivityItem> DECODER = new DecodingFactory<ActivityItem>() {

        @Override
        public ActivityItem[] createArray(int size) {
            return new ActivityItem[size];
        }

        @Override
        public ActivityItem createInstance(int type) {
            // Tag 31806 is the only one that builds an item; other tags return null.
            if (type == 31806) {
                return new ActivityItem();
            } else {
                return null;
            }
        }

    };


    public String activityId;

    public String activityUrl;

    public String activityIcon;

    public String activityCount;

    public String activityDesc;

    public String title;

    public static final Parcelable.Creator<ActivityItem> CREATOR = new Parcelable.Creator<ActivityItem>() {
        @Override
        public ActivityItem createFromParcel(Parcel source) {
            return new ActivityItem(source);
        }

        @Override
        public ActivityItem[] newArray(int size) {
            return new ActivityItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public ActivityItem() {
    }

    /**
     * Six readString calls in the order writeToParcel writes them. Every field is a string, so
     * swapping two lines would not fail; it would silently put values in the wrong fields.
     */
    private ActivityItem(Parcel in) {
        activityId = in.readString();
        activityUrl = in.readString();
        activityIcon = in.readString();
        activityCount = in.readString();
        activityDesc = in.readString();
        title = in.readString();
    }


    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            // A hash of zero or less marks the end of this object's members.
            int hash = archiver.readMemberHash16();
            if (hash <= 0) {
                return;
            }
            switch (hash) {
                // Cases are ordered by hash value, not by field order. title's hash comes first
                // even though title is declared last.
                case 14057:
                    title = archiver.readString();
                    break;
                case 41031:
                    activityId = archiver.readString();
                    break;
                case 45715:
                    activityIcon = archiver.readString();
                    break;
                case 57200:
                    activityCount = archiver.readString();
                    break;
                case 57212:
                    activityUrl = archiver.readString();
                    break;
                case 61625:
                    activityDesc = archiver.readString();
                    break;
                default:
                    archiver.skipAnyObject();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(activityId);
        dest.writeString(activityUrl);
        dest.writeString(activityIcon);
        dest.writeString(activityCount);
        dest.writeString(activityDesc);
        dest.writeString(title);
    }
}
