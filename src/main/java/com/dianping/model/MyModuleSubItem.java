/*
 * Holds an actionText and actionUrl pair, which MyModuleItemNew keeps in its subItem array. The
 * pair is filled by decode from an archive stream or by CREATOR from a Parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class MyModuleSubItem implements Parcelable, ArchiveDecodable {
    public static final ArchiveFactory<MyModuleSubItem> DECODER = new ArchiveFactory<MyModuleSubItem>() {
        public MyModuleSubItem[] createArray(int i) {
            return new MyModuleSubItem[i];
        }

        public MyModuleSubItem createInstance(int i) {
            // A type hash other than 14664 yields null, not an instance.
            if (i == 14664)
                return new MyModuleSubItem();
            else
                return null;
        }
    };

    static {
        PaladinResources.record("73e876a914a4f4841ef3e1042b90e161");
    }



    public String actionUrl;

    public String actionText;


    public void decode(ArchiveDecoder urlfilter) throws ArchiveException {
        // A member that never arrives leaves its field null. If a hash repeats, the last value
        // wins.
        while (true) {
            int i = urlfilter.readMemberHash();
            if (i <= 0) {
                break;
            }
            switch (i) {
                default:
                    urlfilter.skipAny();
                    break;

                // 14458 is the same hash that fills actionUrl in ModuleInfo and MyModuleItemNew,
                // so that member reads alike across these models.
                case 14458:
                    actionUrl = urlfilter.readString();
                    break;

                case 60816:
                    actionText = urlfilter.readString();
                    break;
            }
        }
    }


    public static final Parcelable.Creator<MyModuleSubItem> CREATOR = new Parcelable.Creator<MyModuleSubItem>() {
        public MyModuleSubItem createFromParcel(Parcel parcel) {
            return new MyModuleSubItem(parcel);
        }

        public MyModuleSubItem[] newArray(int i) {
            return new MyModuleSubItem[i];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * actionUrl goes first and actionText second, and the private constructor reads them in that
     * order. Reordering either side would swap the two strings.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(actionUrl);
        parcel.writeString(actionText);
    }

    public MyModuleSubItem() {
    }

    private MyModuleSubItem(Parcel parcel) {
        actionUrl = parcel.readString();
        actionText = parcel.readString();
    }

}
