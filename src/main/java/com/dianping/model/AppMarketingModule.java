/*
 * Holds only an array of marketing module groups. It is filled either from a tagged archive stream
 * by decode or from an Android Parcel through CREATOR and the private constructor, and
 * writeToParcel writes it back.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class AppMarketingModule implements Parcelable, ArchiveDecodable {
    public static final ArchiveFactory<AppMarketingModule> DECODER;
    public static final Creator<AppMarketingModule> CREATOR;
    public AppMarketingModuleGroup[] moduleGroups;

    public AppMarketingModule() {

    }

    @Override
    public void decode(ArchiveDecoder reader) throws ArchiveException {
        // Loops until nextTag returns zero or less. Only tag 32390 is read, as an array built
        // through AppMarketingModuleGroup.DECODER, and every other tag is passed to skipAny. A
        // stream without that tag leaves moduleGroups null.
        while (true) {
            int tag = reader.nextTag();
            if (tag <= 0) {
                return;
            } else if (tag != 32390) {
                reader.skipAny();
            } else {
                this.moduleGroups = reader.readArray(AppMarketingModuleGroup.DECODER);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This is the only value written, so the Parcel constructor must read exactly this one
        // typed array and nothing else.
        parcel.writeTypedArray(this.moduleGroups, flags);
    }

    private AppMarketingModule(Parcel parcel) {
        this.moduleGroups = parcel.createTypedArray(AppMarketingModuleGroup.CREATOR);
    }

    static {
        PaladinResources.register("f02ba0eb319b83ddfa07e1e195206cc4");
        DECODER = new ArchiveFactory<AppMarketingModule>() {
            public AppMarketingModule[] createArray(int n) {
                return new AppMarketingModule[n];
            }

            public AppMarketingModule createInstance(int n) {
                // Only id 23173 gives an instance, and any other id gives null.
                return n == 23173 ? new AppMarketingModule() : null;
            }
        };

        CREATOR = new Creator<AppMarketingModule>() {
            public AppMarketingModule createFromParcel(Parcel parcel) {
                return new AppMarketingModule(parcel);
            }

            public AppMarketingModule[] newArray(int n) {
                return new AppMarketingModule[n];
            }
        };
    }
}
