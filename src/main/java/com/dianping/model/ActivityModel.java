/*
 * Groups a list of ActivityItem entries under a title name and a title link. decode reads the list
 * with readArray, which builds each element through ActivityItem.DECODER. The parcel path carries
 * the array as a typed array, so the element type comes from ActivityItem.CREATOR rather than from
 * class names stored in the parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ActivityModel implements Parcelable, Decoding {

    static {
        b.a("e44c74bc079dc8bfd20197aca9ee3365");
    }

    public static final DecodingFactory<ActivityModel> DECODER = new DecodingFactory<ActivityModel>() {

        @Override
        public ActivityModel[] createArray(int size) {
            return new ActivityModel[size];
        }

        @Override
        public ActivityModel createInstance(int type) {
            // Only tag 10726 builds a model; other tags return null.
            if (type == 10726) {
                return new ActivityModel();
            } else {
                return null;
            }
        }

    };


    public ActivityItem[] activityItems;

    public String activityTitleUrl;

    public String activityTitleName;

    public static final Parcelable.Creator<ActivityModel> CREATOR = new Parcelable.Creator<ActivityModel>() {
        @Override
        public ActivityModel createFromParcel(Parcel source) {
            return new ActivityModel(source);
        }

        @Override
        public ActivityModel[] newArray(int size) {
            return new ActivityModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public ActivityModel() {
    }

    private ActivityModel(Parcel in) {
        // The array must be read first because writeToParcel writes it first. A null array written
        // by writeTypedArray comes back null.
        activityItems = in.createTypedArray(ActivityItem.CREATOR);
        activityTitleUrl = in.readString();
        activityTitleName = in.readString();
    }


    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            int hash = archiver.readMemberHash16();
            if (hash <= 0) {
                return;
            }
            switch (hash) {
                case 8594:
                    activityTitleUrl = archiver.readString();
                    break;
                case 13687:
                    // readArray uses ActivityItem.DECODER to create the array and build each
                    // element.
                    activityItems = archiver.readArray(ActivityItem.DECODER);
                    break;
                case 33341:
                    activityTitleName = archiver.readString();
                    break;
                default:
                    archiver.skipAnyObject();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // written in the typed form that createTypedArray reads back
        dest.writeTypedArray(activityItems, flags);
        // The two title strings follow the array, in the order the constructor reads them.
        dest.writeString(activityTitleUrl);
        dest.writeString(activityTitleName);
    }
}
