/*
 * Loads the ad config in the background through AdvertFetcher and reports it to a LoadCallback,
 * calling onEmpty when the config is null.
 */
package com.meituan.adview.loader;

import android.support.v4.content.MTAdAsyncTask;

import com.meituan.adview.AdvertFetcher;
import com.meituan.adview.bean.AdConfig;

public class ConfigLoader extends MTAdAsyncTask {
    private AdvertFetcher fetcher;

    private LoadCallback<AdConfig> callback;
    private ErrorListener2 errorListener;

    /**
     * When positive, it is set on a loaded config, which is then saved again; the default of zero
     * skips this.
     */
    int version;

    static {
        com.meituan.android.paladin.b.a("357e0f219d633299b3b0cb588170a75b");
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadConfig((java.lang.String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverConfig((AdConfig) result);
    }

    /**
     * args are ignored; any exception goes to the error listener and the method returns null.
     */
    protected AdConfig loadConfig(String...args) {
        AdConfig config = null;
        try {
            config = fetcher.loadConfig();
        } catch (Exception e) {
            e.printStackTrace();

            if (errorListener != null) {
                errorListener.onError(e);
            }
        }
        return config;
    }

    protected void deliverConfig(AdConfig result) {
        super.onPostExecute(result);

        if (callback != null) {
            if (result != null) {
                callback.onLoaded(result);
            } else {
                callback.onEmpty();
            }
        }

        // Runs after the callback, so onLoaded sees the config before its version is set.
        if (version > 0 && result != null) {
            result.setVersion(version);
            fetcher.saveConfig(result);
        }
    }
}
