/*
 * Plain data record for one entrance entry, with public fields for display, linking, grouping and
 * the recent flag. It is Serializable because recent lists of it are stored through Java
 * serialisation. clone makes the shallow field copy that setRecentData stores.
 */
package com.dianping.module;

import com.meituan.android.paladin.b;

import java.io.Serializable;

public class CommonEntranceEntity implements Serializable, Cloneable{
    public String ActionUrl;
    public String IconUrl;
    public int ModuleId;
    public String ModuleName;
    public String Summary;
    public String ElementId;
    public boolean isRecent;
    public int TabType;
    public int ShowType;
    public String Content;
    public int GroupID;
    public String GroupName;
    public int GroupOrder;
    static {
        b.a("3f7e6f119689f29374416a9b3e75bef1");
    }
    @SuppressWarnings("unchecked")
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
