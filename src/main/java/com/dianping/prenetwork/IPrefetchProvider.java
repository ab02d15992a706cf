package com.dianping.prenetwork;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.util.List;

/**
 * What the host gives the prefetch: the bundle and component a page url opens, the values the
 * request templates name (KNB page data, MC providers, MB extras, CUSTOM values), the account, the
 * request channels to hook, and the request itself. PrefetchManager takes the one ServiceLoader
 * lists, or the one given to init, else DefaultPrefetchProvider.
 */
public interface IPrefetchProvider {

    String getBundleName(Uri uri);

    String getModuleName(Uri uri);

    /** A field of a JS bridge api's answer ("KNB.api=>key"), or null. */
    String getJsApiValue(Context context, String api, String key);

    /** A "CUSTOM=>key" value, or null. */
    String getProviderValue(String key);

    /** An "MB=>key" value, or null. */
    String getExtra(String key);

    /** An "MC.provider=>path" value, or null. */
    String query(Context context, String provideKey, String path);

    String getAccountId();

    /** The request channels whose requests are answered from prefetched results. */
    List<String> getComponentNames();

    void sendRequest(Context context, JSONObject request, String type, String schemaUrl,
                     PrefetchManager.RequestCallback callback);
}
