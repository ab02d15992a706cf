/*
 * Carries a shop name, a recent-list flag and two ModuleInfo arrays, one for open modules and one
 * for unopened ones, filled from an archive stream or an Android Parcel. decode maps each archive
 * field id to one member in whatever order the ids arrive. writeToParcel and the private Parcel
 * constructor instead use a fixed positional order that both must share. DECODER creates instances
 * only for archive id 10441.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;

public class IndexModuleInfo implements Parcelable , ArchiveDecodable {

    /**
     * Stays false when field 4836 is absent from the archive.
     */
    public boolean recentListOpen;
    public ModuleInfo[] unopenModules;
    public ModuleInfo[] openModules;
    public String shopName;
    static {
        com.meituan.android.paladin.Paladin.record("ce848bfa02fba0a4e9b377e1b55ba960");
    }

    public static final ArchiveFactory<IndexModuleInfo> DECODER = new ArchiveFactory<IndexModuleInfo>() {
        @Override
        public IndexModuleInfo[] createArray (int size) {
            return new IndexModuleInfo[size];
        }
        @Override
        public IndexModuleInfo createInstance (int archiveId) {
            // Ids other than 10441 return null.
            if ( archiveId == 10441) {
                return new IndexModuleInfo();
            } 
            return null;
        }
    };

    /**
    * Archive decoder.
    */
    @Override
    public void decode(ArchiveDecoder reader) throws ArchiveException {
        // Reads ids until nextFieldId gives a value of zero or less. A later repeat of the same id
        // overwrites the earlier value.
        for (int type; (type=reader.nextFieldId()) > 0;) {
            switch(type) {
            case 4836:
                recentListOpen = reader.readBoolean();
                break;
            case 46272:
                unopenModules = reader.readArray(ModuleInfo.DECODER);
                break;
            case 55658:
                openModules = reader.readArray(ModuleInfo.DECODER);
                break;
            case 11651:
                shopName = reader.readString();
                break;
            default:
                // Every id other than the four handled here is passed to skipField.
                reader.skipField();
                break;
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The flag is sent as 1 or 0. The order is flag, unopenModules, openModules, shopName, and
        // the constructor reads in exactly that order.
        out.writeInt(recentListOpen ? 1 : 0);
        out.writeTypedArray(unopenModules, flags);
        out.writeTypedArray(openModules, flags);
        out.writeString(shopName);

    }

    /**
    * Parcelable creator.
    */
    public static final Creator<IndexModuleInfo> CREATOR = new Creator<IndexModuleInfo>() {
        @Override
        public IndexModuleInfo[] newArray(int size) {
            return new IndexModuleInfo[size];
        }
        @Override
        public IndexModuleInfo createFromParcel(Parcel source) {
            return new IndexModuleInfo(source);
        }
    };

    /**
    * Constructor.
    */
    public IndexModuleInfo() {

    }

    /**
    * Constructor.
    */
    private IndexModuleInfo(Parcel in) {
        // Any value other than 1 reads as false, so 1 round-trips as true and 0 as false.
        recentListOpen = (in.readInt() == 1 ? true : false);
        // Swapping this line with the next would silently exchange open and unopened modules,
        // because both arrays use the same ModuleInfo.CREATOR.
        unopenModules = in.createTypedArray(ModuleInfo.CREATOR);
        openModules = in.createTypedArray(ModuleInfo.CREATOR);
        shopName = in.readString();

    }
}
