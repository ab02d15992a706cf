/*
 * Holds one marketing entry: ten values decoded from a tagged archive stream, plus an isEmpty flag
 * that decode never sets. writeToParcel and the private constructor copy the same eleven values
 * through an Android Parcel in one fixed order. DECODER and CREATOR let the group and module
 * classes build arrays of items.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class AppMarketingModuleItem implements Parcelable, ArchiveDecodable {
    public static final ArchiveFactory<AppMarketingModuleItem> DECODER;
    public static final Creator<AppMarketingModuleItem> CREATOR;
    public String btnUrl;
    public String desc;
    public String groupName;
    public String iconUrl;
    public int itemId;
    public String labelUrl;
    public String name;
    public String picUrl;
    public int status;
    public String tabID;
    /**
     * decode never reads this flag, so it is false after archive decoding. It changes only through
     * the Parcel or by direct assignment to the public field.
     */
    public boolean isEmpty;

    public AppMarketingModuleItem() {

    }

    @Override
    public void decode(ArchiveDecoder reader) throws ArchiveException {
        // Reads until nextTag gives zero or less. For example, tag 29837 sets itemId through
        // readInt, while an unlisted tag is handed to skipAny. Tags that never appear leave
        // strings null and ints 0.
        while (true) {
            int tag = reader.nextTag();
            if (tag <= 0) {
                return;
            }
            switch (tag) {
                case 10272:
                    this.status = reader.readInt();
                    break;
                case 11740:
                    this.picUrl = reader.readString();
                    break;
                case 17309:
                    this.tabID = reader.readString();
                    break;
                case 29329:
                    this.desc = reader.readString();
                    break;
                case 29837:
                    this.itemId = reader.readInt();
                    break;
                // This is the same tag used for groupName in AppMarketingModuleGroup, and 61168
                // likewise matches its iconUrl.
                case 45696:
                    this.groupName = reader.readString();
                    break;
                case 47782:
                    this.btnUrl = reader.readString();
                    break;
                case 53993:
                    this.labelUrl = reader.readString();
                    break;
                case 61071:
                    this.name = reader.readString();
                    break;
                case 61168:
                    this.iconUrl = reader.readString();
                    break;
                default:
                    reader.skipAny();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The Parcel constructor reads these eleven values in this exact order. A new field must
        // be inserted at the same position on both sides.
        parcel.writeInt(this.status);
        parcel.writeString(this.btnUrl);
        parcel.writeString(this.desc);
        parcel.writeString(this.name);
        parcel.writeInt(this.itemId);
        parcel.writeString(this.iconUrl);
        parcel.writeString(this.labelUrl);
        parcel.writeString(this.tabID);
        parcel.writeString(this.groupName);
        parcel.writeString(this.picUrl);
        // The boolean travels as an int, 1 for true and 0 for false. The reader treats only 1 as
        // true.
        parcel.writeInt(this.isEmpty ? 1 : 0);
    }

    private AppMarketingModuleItem(Parcel parcel) {
        this.status = parcel.readInt();
        this.btnUrl = parcel.readString();
        this.desc = parcel.readString();
        this.name = parcel.readString();
        this.itemId = parcel.readInt();
        this.iconUrl = parcel.readString();
        this.labelUrl = parcel.readString();
        this.tabID = parcel.readString();
        this.groupName = parcel.readString();
        this.picUrl = parcel.readString();
        this.isEmpty = parcel.readInt() == 1;
    }

    static {
        PaladinResources.register("504c7ca6029b646ae366dfb70d7c5664");
        DECODER = new ArchiveFactory<AppMarketingModuleItem>() {
            public AppMarketingModuleItem[] createArray(int n) {
                return new AppMarketingModuleItem[n];
            }

            public AppMarketingModuleItem createInstance(int n) {
                // Only id 12098 yields an item, and other ids yield null.
                return n == 12098 ? new AppMarketingModuleItem() : null;
            }
        };

        CREATOR = new Creator<AppMarketingModuleItem>() {
            public AppMarketingModuleItem createFromParcel(Parcel parcel) {
                return new AppMarketingModuleItem(parcel);
            }

            public AppMarketingModuleItem[] newArray(int n) {
                return new AppMarketingModuleItem[n];
            }
        };
    }
}
