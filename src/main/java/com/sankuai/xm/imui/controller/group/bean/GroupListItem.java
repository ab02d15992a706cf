/*
 * Holds one group's row in the group_list table (id, name, update time, type and channel), with
 * plain getters and setters. The annotations mark it as a tinyorm entity with gid as its id.
 * GroupListItem$$TableProxy reads and writes these fields under the column names declared here.
 */
package com.sankuai.xm.imui.controller.group.bean;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.tinyormapt.annotation.Entity;
import com.sankuai.xm.tinyormapt.annotation.GetM;
import com.sankuai.xm.tinyormapt.annotation.Id;
import com.sankuai.xm.tinyormapt.annotation.Property;
import com.sankuai.xm.tinyormapt.annotation.SetM;

@Entity
public class GroupListItem {

    static {
        // Registers this resource key with PaladinResources once, when the class is loaded.
        PaladinResources.register("f175c576d99fb31d86eac6ee7d33ff30");
    }

    /**
     * Table and column names that the table proxy uses for the schema, the ContentValues keys and
     * the cursor lookups.
     */
    public static final String TABLE_NAME = "group_list";
    public static final String GROUP_ID = "gid";
    public static final String GROUP_NAME = "name";
    public static final String UPDATE_TIME = "uts";
    public static final String GROUP_TYPE = "type";
    public static final String GROUP_CHANNEL = "channel";

    @Id
    @Property
    private long mGid;
    @Property
    private String mName;
    @Property
    private long mUts;
    //群类型
    @Property
    private int mType = 1;
    @Property
    private short mChannel;

    @GetM
    public long getGid() {
        return mGid;
    }

    @SetM
    public void setGid(long gid) {
        mGid = gid;
    }

    @GetM
    public String getName() {
        return mName;
    }

    @SetM
    public void setName(String name) {
        mName = name;
    }

    @GetM
    public long getUts() {
        return mUts;
    }

    @SetM
    public void setUts(long uts) {
        mUts = uts;
    }

    @GetM
    public int getType() {
        return mType;
    }

    @SetM
    public void setType(int type) {
        mType = type;
    }

    @GetM
    public short getChannel() {
        return mChannel;
    }

    @SetM
    public void setChannel(short channel) {
        mChannel = channel;
    }

    @Override
    public String toString() {
        return "GroupListItem{" +
                "mGid=" + mGid +
                ", mName='" + mName + '\'' +
                ", mUts=" + mUts +
                ", mType=" + mType +
                ", mChannel=" + mChannel +
                '}';
    }
}
