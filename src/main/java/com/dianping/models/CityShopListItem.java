/*
 * Describes one selectable item in a list of city shops: its id, name, parent id, a selected flag
 * and an array of ShopItem children. It converts between an archive stream, an Android Parcel, a
 * DPObject and JSON. Each conversion of childItems goes through ShopItem's own DECODER, CREATOR or
 * toDPObjectArray, so ShopItem must keep those members. writeToParcel writes fields in a different
 * order than decode's cases list them. This works because the Parcel constructor dispatches on
 * each tag until the -1 terminator.
 */
package com.dianping.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.PaladinResources;

public class CityShopListItem implements Parcelable, ArchiveDecodable {
    static {
        PaladinResources.record("6f0350f7902cb533b01196e6fa54cf00");
    }

    public static final ArchiveFactory<CityShopListItem> DECODER = new ArchiveFactory<CityShopListItem>() {
        @Override
        public CityShopListItem[] createArray(int count) {
            return new CityShopListItem[count];
        }

        @Override
        public CityShopListItem createInstance(int flag) {
            // Only flag 25343 yields a new instance; any other flag yields null.
            switch (flag) {
                case 25343:
                    return new CityShopListItem();
                default:
                    return null;
            }
        }
    };

    public static final Creator<CityShopListItem> CREATOR = new Creator<CityShopListItem>() {

        @Override
        public CityShopListItem createFromParcel(Parcel source) {
            return new CityShopListItem(source);
        }

        @Override
        public CityShopListItem[] newArray(int size) {
            return new CityShopListItem[size];
        }
    };

    @SerializedName("selected")
    public boolean selected;

    @SerializedName("childItems")
    public ShopItem[] childItems;

    @SerializedName("itemId")
    public String itemId;

    @SerializedName("parentItemId")
    public String parentItemId;

    @SerializedName("itemName")
    public String itemName;

    /**
     * Tags may come in any order. Tag 39819 reads a whole ShopItem array through ShopItem.DECODER,
     * and unknown tags are skipped so later fields are still found.
     */
    public void decode(ArchiveDecoder flag) throws ArchiveException {
        int tag;
        while ((tag = flag.nextFieldHash()) > 0) {
            switch (tag) {
                case 46494:
                    selected = flag.readBoolean();
                    continue;
                case 39819:
                    childItems = flag.readArray(ShopItem.DECODER);
                    continue;
                case 45617:
                    itemId = flag.readString();
                    continue;
                case 30356:
                    parentItemId = flag.readString();
                    continue;
                case 60946:
                    itemName = flag.readString();
                    continue;
                default:
                    flag.skipAny();
                    continue;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(45617);
        parcel.writeString(this.itemId);
        parcel.writeInt(60946);
        parcel.writeString(this.itemName);
        parcel.writeInt(30356);
        parcel.writeString(this.parentItemId);
        parcel.writeInt(39819);
        // writeTypedArray writes the array length before the items, or -1 for a null array.
        // createTypedArray in the Parcel constructor reads that back, so a null childItems comes
        // back as null.
        parcel.writeTypedArray(this.childItems, flags);
        parcel.writeInt(46494);
        // The boolean is stored as the int 1 or 0, since it goes through writeInt.
        parcel.writeInt(this.selected ? 1 : 0);
        //结束标志
        parcel.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public CityShopListItem() {
    }

    private CityShopListItem(Parcel in) {
        while (true) {
            int tmpmType = in.readInt();
            //把结束标志去掉
            if (tmpmType == -1) {
                break;
            }
            switch (tmpmType) {
                case 46494:
                    // Only the exact value 1 becomes true; 0 or any other int read here gives
                    // false.
                    int tmp = in.readInt();
                    selected = tmp == 1;
                    break;
                case 39819:
                    childItems = in.createTypedArray(ShopItem.CREATOR);
                    break;
                case 45617:
                    itemId = in.readString();
                    break;
                case 30356:
                    parentItemId = in.readString();
                    break;
                case 60946:
                    itemName = in.readString();
                    break;

            }
        }
    }

    /**
     * Returns null for a null or empty array. Otherwise it gives one DPObject per item and keeps
     * null items as null.
     */
    public static DPObject[] toDPObjectArray(CityShopListItem[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] result = new DPObject[array.length];
        for (int i = 0, size = array.length; i < size; i++) {
            if (array[i] != null)
                result[i] = array[i].toDPObject();
            else
                result[i] = null;
        }
        return result;
    }

    /**
     * childItems becomes a DPObject array through ShopItem.toDPObjectArray, so a null or empty
     * childItems is stored as null.
     */
    public DPObject toDPObject() {
        return new DPObject("CityShopListItem").edit()
                .put("itemId", itemId)
                .put("itemName", itemName)
                .put("parentItemId", parentItemId)
                .put("childItems", ShopItem.toDPObjectArray(childItems))
                .put("selected", selected)
                .build();
    }

    /**
     * Gson serializes childItems by reflection, without calling ShopItem.toJson.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
