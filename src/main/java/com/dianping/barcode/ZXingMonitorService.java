/*
 * Monitor service on top of BaseMonitorService that passes 1 as its second constructor argument.
 * It reports the union id given to setUnionId through getUnionid, which returns null until set.
 */
package com.dianping.barcode;

import android.content.Context;

import com.dianping.monitor.impl.BaseMonitorService;
import com.meituan.android.paladin.b;

public class ZXingMonitorService extends BaseMonitorService {

    private static final String TAG = "ZXingMonitorService";

    private Context context;
    private String mUnionId;

    static {
        b.a("1a3003e96ac3d5fa1a577732f684bb06");
    }

    private String mToken;

    public ZXingMonitorService(Context context) {
        super(context, 1);
        this.context = context;
    }

    @Override
    protected String getUnionid() {
        // Null until setUnionId has been called.
        return mUnionId;
    }

    public void setUnionId(String unionId) {
        this.mUnionId = unionId;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

}
