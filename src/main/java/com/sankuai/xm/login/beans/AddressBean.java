/*
 * Base holder for a login address: an integer type fixed at construction with no setter, and an
 * LvsServer slot that stays null until setAddress is called.
 */
package com.sankuai.xm.login.beans;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.login.manager.lvs.LvsServer;

public class AddressBean {
    private int type;
    private LvsServer address;

    static {
        PaladinResources.record("cde7b6af45088b0d172c477c57af91b5");
    }

    public AddressBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public LvsServer getAddress() {
        return address;
    }

    public void setAddress(LvsServer address) {
        this.address = address;
    }
}
