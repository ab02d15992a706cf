/*
 * Deprecated Parcelable holder for the same key-range list that Adapter carries, with the same
 * lookup. getRealMapType returns the type of the first range entry that contains the key's last
 * hex digit, or Integer.MIN_VALUE. Parceling writes and reads the list as typed UUID entries.
 */
package com.sankuai.meituan.mapsdk.mapcore.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

import java.util.List;

@Deprecated
public class MapType implements Parcelable {
    @SerializedName("uuid")
    private List<UUID> uuids;

    static {
        b.a("2e1035baa5e8b552afbde93c357a23df");
    }

    public MapType() {
    }

    protected MapType(Parcel in) {
        // Must mirror writeToParcel, which uses writeTypedList. A null list written there comes
        // back as null here.
        uuids = in.createTypedArrayList(UUID.CREATOR);
    }

    public static final Creator<MapType> CREATOR = new Creator<MapType>() {
        @Override
        public MapType createFromParcel(Parcel in) {
            return new MapType(in);
        }

        @Override
        public MapType[] newArray(int size) {
            return new MapType[size];
        }
    };

    public List<UUID> getUuids() {
        return uuids;
    }

    public MapType setUuids(List<UUID> uuids) {
        this.uuids = uuids;
        return this;
    }

    /**
     * 鉴权key是否在配置端间段内判断，并返回对应的真实地图
     */
    public int getRealMapType(String key) {
        if (TextUtils.isEmpty(key) || uuids == null) {
            return Integer.MIN_VALUE;
        }
        for (UUID uuid : uuids) {
            if (uuid.isInclude(key)) {
                return uuid.getType();
            }
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(uuids);
    }
}
