package com.meituan.android.wallet.index.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/**
 * A cell of the wallet home's service grid: its icon, name, tip and the (URL-encoded) page it
 * opens. A default item is a placeholder shown before the first answer.
 */
@JsonBean
public class ServiceItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String icon;
    private String name;
    private String desc;
    private String url;
    private transient boolean isDefaultItem;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDefaultItem() {
        return isDefaultItem;
    }

    public void setIsDefaultItem(boolean isDefaultItem) {
        this.isDefaultItem = isDefaultItem;
    }
}
