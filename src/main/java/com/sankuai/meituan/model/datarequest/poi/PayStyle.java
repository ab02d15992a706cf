/*
 * Serializable holder pairing a business name and showLength with a nested NewPayInfoStyle, which
 * starts null.
 */
package com.sankuai.meituan.model.datarequest.poi;

import com.meituan.android.paladin.b;
import com.sankuai.model.NoProguard;

import java.io.Serializable;

@NoProguard
public class PayStyle implements Serializable {
    static {
        b.a("6b589465c26c38a083a7d8df966b8d4c");
    }

    public String businessName = "";
    public Integer showLength = 0;
    public NewPayInfoStyle payInfo;
}
