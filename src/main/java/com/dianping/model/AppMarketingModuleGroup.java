/*
 * Describes one group of marketing items through display strings, a numeric id and an item array.
 * decode maps archive tags to fields through a switch. writeToParcel and the private Parcel
 * constructor carry the same seven fields across an Android Parcel in one fixed order. Items are
 * built through AppMarketingModuleItem's DECODER or CREATOR, so each element's layout is left to
 * that class.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class AppMarketingModuleGroup implements Parcelable, ArchiveDecodable {
    public static final ArchiveFactory<AppMarketingModuleGroup> DECODER;
    public static final Creator<AppMarketingModuleGroup> CREATOR;
    public String bgImageUrl;
    public String bgPreloadImageUrl;
    public String groupName;
    public int groupId;
    public String iconUrl;
    public AppMarketingModuleItem[] items;
    public String textColor;

    public AppMarketingModuleGroup() {

    }

    @Override
    public void decode(ArchiveDecoder reader) throws ArchiveException {
        // Runs until nextTag gives zero or less, and a tag matching no case goes to skipAny. If a
        // tag occurs twice, the later value overwrites the earlier one. A missing tag leaves its
        // field at null or 0.
        while (true) {
            int tag = reader.nextTag();
            if (tag <= 0) {
                return;
            }
            switch (tag) {
                case 15826:
                    this.bgPreloadImageUrl = reader.readString();
                    break;
                case 30235:
                    this.textColor = reader.readString();
                    break;
                case 34671:
                    this.groupId = reader.readInt();
                    break;
                // Tag 45696 here, and tag 61168 below, are the same tags AppMarketingModuleItem
                // uses for its groupName and iconUrl.
                case 45696:
                    this.groupName = reader.readString();
                    break;
                case 60044:
                    this.bgImageUrl = reader.readString();
                    break;
                case 61168:
                    this.iconUrl = reader.readString();
                    break;
                case 62362:
                    this.items = reader.readArray(AppMarketingModuleItem.DECODER);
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
        // The Parcel order is items, groupName, groupId, bgImageUrl, textColor, iconUrl,
        // bgPreloadImageUrl. It differs from decode's case order, and the Parcel constructor must
        // mirror it, because reading a string where an int was written shifts every later field.
        parcel.writeTypedArray(this.items, flags);
        parcel.writeString(this.groupName);
        parcel.writeInt(this.groupId);
        parcel.writeString(this.bgImageUrl);
        parcel.writeString(this.textColor);
        parcel.writeString(this.iconUrl);
        parcel.writeString(this.bgPreloadImageUrl);
    }

    private AppMarketingModuleGroup(Parcel parcel) {
        this.items = parcel.createTypedArray(AppMarketingModuleItem.CREATOR);
        this.groupName = parcel.readString();
        this.groupId = parcel.readInt();
        this.bgImageUrl = parcel.readString();
        this.textColor = parcel.readString();
        this.iconUrl = parcel.readString();
        this.bgPreloadImageUrl = parcel.readString();
    }

    static {
        PaladinResources.register("d4676b8c79774c4d343ce0124c232f34");
        DECODER = new ArchiveFactory<AppMarketingModuleGroup>() {
            public AppMarketingModuleGroup[] createArray(int n) {
                return new AppMarketingModuleGroup[n];
            }

            public AppMarketingModuleGroup createInstance(int n) {
                // Only id 53187 yields a new group, and any other id yields null.
                return n == 53187 ? new AppMarketingModuleGroup() : null;
            }
        };

        CREATOR = new Creator<AppMarketingModuleGroup>() {
            public AppMarketingModuleGroup createFromParcel(Parcel parcel) {
                return new AppMarketingModuleGroup(parcel);
            }

            public AppMarketingModuleGroup[] newArray(int n) {
                return new AppMarketingModuleGroup[n];
            }
        };
    }
}
