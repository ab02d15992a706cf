package com.dianping.app;

import android.content.Intent;
import android.provider.Settings;

import com.dianping.util.SchemaHelper;
import com.dianping.util.TextUtils;
import com.meituan.android.paladin.b;

public class JLAIntentUtils {

    static {
        b.a("d28a4ec94ebeeb50cdb2c4e93b61567d");
    }

    public static void dealWithIntent(Intent intent){
        if(intent!=null){
            String scheme = intent.getScheme();
            if( !TextUtils.isEmpty(scheme) && scheme.equals("jla")){
                intent.setPackage(DPApplication.instance().getPackageName());
            }
            String data = intent.getDataString();
            if(!TextUtils.isEmpty(data) && data.equals("setting://wifi")){
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                // Clearing the data and any package lets the action match the system settings
                // screen instead of being limited to one app or URI.
                intent.setData(null);
                intent.setPackage(null);
            }
            // Runs for every non-null Intent and passes the data string read before any rewrite,
            // so it may be null when the Intent carries no data.
            SchemaHelper.putUrlSchema(data);
        }
    }
}
