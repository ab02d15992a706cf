package com.meituan.android.sdkmanager;

import android.app.Activity;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * The kill switch of one SDK: asks the SDK manager whether this version of the SDK may run in
 * this app; when the answer's code is not 0 the SDK is told to stop (the callback gets the
 * server's message). No answer (no network, a server error) lets the SDK run.
 */
public class SDKInfoManager {
    private static final Map<String, SDKInfoManager> MANAGERS = new HashMap<>();

    private final String sdkName;

    private SDKInfoManager(String sdkName) {
        this.sdkName = sdkName;
    }

    public static synchronized SDKInfoManager a(String sdkName) {
        SDKInfoManager manager = MANAGERS.get(sdkName);
        if (manager == null) {
            manager = new SDKInfoManager(sdkName);
            MANAGERS.put(sdkName, manager);
        }
        return manager;
    }

    public void a(final Activity activity, String sdkVersion, final a callback) {
        Map<String, Object> query = new HashMap<>();
        query.put("sdkName", sdkName);
        query.put("sdkVersion", sdkVersion);
        query.put("packageName", activity.getPackageName());
        query.put("extra", callback.b());
        ApiClient.getInstance().fetchSdkManageResult(query).enqueue(new Callback<SdkManageResult>() {
            @Override
            public void onResponse(Call<SdkManageResult> call, Response<SdkManageResult> response) {
                final SdkManageResult body = response == null ? null : response.body();
                if (body == null || body.result == null || body.result.code == 0 || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(body.result.message);
                    }
                });
            }

            @Override
            public void onFailure(Call<SdkManageResult> call, Throwable t) {
            }
        });
    }

    /** Told when the SDK manager stops this SDK version; b() gives the extra the query carries. */
    public abstract static class a {
        protected abstract void a(String result);

        protected abstract String b();
    }
}
