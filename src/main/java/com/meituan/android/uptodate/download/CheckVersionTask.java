/*
 * Performs a version check on a background thread: it optionally loads the stored old MD5, sends
 * it with the task's parameters through the update API, and blocks on the response. When an old
 * MD5 was needed and the server returned version info, the stored flag is cleared so later checks
 * omit it. Any exception is wrapped in a new VersionInfo that carries it, so the result is null
 * only when the response, its body or its versioninfo is missing.
 */
package com.meituan.android.uptodate.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.android.uptodate.model.VersionInfo;
import com.meituan.android.uptodate.model.VersionInfoBean;
import com.meituan.android.uptodate.retrofit.UpdateApiProvider;
import com.meituan.android.uptodate.util.UpdateStorage;
import com.meituan.android.uptodate.util.ErrorReporter;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;

import java.util.Map;

public class CheckVersionTask extends AsyncTask<Void, Integer, VersionInfo> {

    private Context context;
    private String appKey;
    private String url;
    private long versionCode;
    private String channel;
    private long localVersion;
    private boolean needOldMd5;
    private int type;
    private Map<String, String> extraParams;

    static {
        b.a("fb9ddadc1bfcdb8cd1707f0ef29e8363");
    }

    public CheckVersionTask(Context context, int type, String appKey, String url, long versionCode, String channel, long localVersion,boolean needOldMd5, Map<String, String> extraParams) {
        this.context = context;
        this.type = type;
        this.appKey = appKey;
        this.url = url;
        this.versionCode = versionCode;
        this.channel = channel;
        this.localVersion = localVersion;
        this.needOldMd5 = needOldMd5;
        this.extraParams = extraParams;
    }

    @Override
    public VersionInfo doInBackground(Void... params) {
        VersionInfo versionInfo = null;
        try {
            // Sent as the empty string when the old MD5 is not needed.
            String oldMd5 = "";
            if (needOldMd5) {
                oldMd5 = UpdateStorage.getOldMd5(context);
                if(TextUtils.isEmpty(oldMd5)){
                    // A missing stored value is only reported, with code 29; the request still
                    // goes out with an empty old MD5.
                    ErrorReporter.report(context, "oldMd5 null", 29);
                }
            }
            Call<VersionInfoBean> versionInfoBeanCall = UpdateApiProvider.getApi(context).checkVersion(url, type, appKey, oldMd5, versionCode, channel, localVersion, extraParams);
            Response<VersionInfoBean> response = versionInfoBeanCall.execute();
            if (response != null && response.body() != null && response.body().versioninfo != null) {
                versionInfo = response.body().versioninfo;
                // The flag is cleared only after a usable response, so a failed check keeps
                // sending the old MD5 next time.
                if (needOldMd5) {
                    //需要oldMd5置false
                    UpdateStorage.setNeedOldMd5(context, false);
                }
            }
        } catch (Exception e) {
            versionInfo = new VersionInfo();
            versionInfo.exception = e;
        }
        return versionInfo;
    }

}
