/*
 * Holds a home-page marketing module and moves it between two forms. decode fills the fields from
 * a tagged archive stream, and writeToParcel with the private Parcel constructor copy them through
 * an Android Parcel. The static DECODER and CREATOR are the entry points other code uses to build
 * it. Nested arrays of AppMarketingModuleItem and AppMarketingModuleGroup are built through those
 * classes' own factories, so each element's layout is defined there.
 */
package com.dianping.model;

import android.os.Parcel;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

/**
 * Extends AppMarketingModule but overrides decode and both Parcel paths without calling the
 * superclass versions. It declares its own moduleGroups field, which the methods here read and
 * write.
 */
public class AppHomeMarketingModule extends AppMarketingModule {
    public static final ArchiveFactory<AppHomeMarketingModule> DECODER;
    public static final Creator<AppHomeMarketingModule> CREATOR;
    public String moduleName;
    public String clickName;
    public String clickUrl;
    public AppMarketingModuleItem[] homeMarketingModules;
    public AppMarketingModuleGroup[] moduleGroups;

    public AppHomeMarketingModule() {

    }

    @Override
    public void decode(ArchiveDecoder reader) throws ArchiveException {
        // Reads tag and value pairs until nextTag returns zero or less, and the nested tests act
        // as a switch. For example, tag 42758 fails the 6598, 12036 and 32390 tests and sets
        // clickUrl. A field whose tag never appears keeps its default, and an unmatched tag goes
        // to skipAny.
        while (true) {
            int tag = reader.nextTag();
            if (tag <= 0) {
                return;
            } else if (tag != 6598) {
                if (tag != 12036) {
                    if (tag != 32390) {
                        if (tag != 42758) {
                            if (tag != 53853) {
                                reader.skipAny();
                            } else {
                                this.clickName = reader.readString();
                            }
                        } else {
                            this.clickUrl = reader.readString();
                        }
                    } else {
                        this.moduleGroups = reader.readArray(AppMarketingModuleGroup.DECODER);
                    }
                } else {
                    this.homeMarketingModules = reader.readArray(AppMarketingModuleItem.DECODER);
                }
            } else {
                this.moduleName = reader.readString();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly,
        // because a Parcel carries no field names. Reordering one side misreads every later field.
        parcel.writeString(this.moduleName);
        parcel.writeString(this.clickName);
        parcel.writeString(this.clickUrl);
        parcel.writeTypedArray(this.homeMarketingModules, flags);
        parcel.writeTypedArray(this.moduleGroups, flags);
    }

    private AppHomeMarketingModule(Parcel parcel) {
        this.moduleName = parcel.readString();
        this.clickName = parcel.readString();
        this.clickUrl = parcel.readString();
        // Array elements are rebuilt through each element class's CREATOR, pairing with
        // writeTypedArray above.
        this.homeMarketingModules = parcel.createTypedArray(AppMarketingModuleItem.CREATOR);
        this.moduleGroups = parcel.createTypedArray(AppMarketingModuleGroup.CREATOR);
    }

    static {
        PaladinResources.register("0634296835d482cb1698600d8f622e2d");
        // The static block runs once when the class is loaded, so DECODER and CREATOR are set
        // before any caller can reach them.
        DECODER = new ArchiveFactory<AppHomeMarketingModule>() {
            public AppHomeMarketingModule[] createArray(int n) {
                return new AppHomeMarketingModule[n];
            }

            public AppHomeMarketingModule createInstance(int n) {
                // Returns an instance only for id 42896 and gives null for any other id.
                return n == 42896 ? new AppHomeMarketingModule() : null;
            }
        };

        CREATOR = new Creator<AppHomeMarketingModule>() {
            public AppHomeMarketingModule createFromParcel(Parcel parcel) {
                return new AppHomeMarketingModule(parcel);
            }

            public AppHomeMarketingModule[] newArray(int n) {
                return new AppHomeMarketingModule[n];
            }
        };
    }
}
