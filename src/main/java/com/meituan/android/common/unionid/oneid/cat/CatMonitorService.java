/*
 * Supplies the union id that the base monitor service attaches to reports: an id cached from the
 * local union id handler, falling back to the "dpid" entry in the package-named preferences, and
 * never null.
 */
package com.meituan.android.common.unionid.oneid.cat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianping.monitor.impl.BaseMonitorService;
import com.meituan.android.common.unionid.UnionIdHandler;

public class CatMonitorService extends BaseMonitorService {

    private final SharedPreferences prefs;
    private Context mContext;

    public CatMonitorService(Context context, int appId) {
        super(context , appId);
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        mContext = context;
    }

    private String mUnionId = "";
    @Override
    protected String getUnionid() {
        // The local lookup is retried on each call until it gives a non-empty id, which is then
        // kept.
        if (TextUtils.isEmpty(mUnionId)) {
            mUnionId = UnionIdHandler.getSingleInstance(mContext).getUnionIdFromLocal();
        }
        String unionId = mUnionId;
        if (TextUtils.isEmpty(unionId)) {
            unionId = prefs.getString("dpid", null);
        }
        return unionId == null ? "" : unionId;
    }
}
