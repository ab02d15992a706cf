/*
 * Holds an app id and union id given at construction and returns them through IInitParameter,
 * always reporting non-debug mode.
 */
package com.dianping.monitor;

import com.dianping.logreportswitcher.IInitParameter;
import com.meituan.android.paladin.b;

public class CatIInitParameter implements IInitParameter {
    static {
        b.a("b9eab6f7720931bf63fdbd1649291cfa");
    }
    private String appid;
    private String uinionID;

    public CatIInitParameter(String appidC, String uinionIDC) {
        appid = appidC;
        uinionID = uinionIDC;
    }

    @Override
    public String getAppId() {
        return appid;
    }

    @Override
    public String getUnionId() {
        return uinionID;
    }

    /**
     * Hard-coded false; no constructor argument changes it.
     */
    @Override
    public boolean isDebug() {
        return false;
    }
}
