package com.meituan.android.mrn.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

/**
 * A host's own page router for MRN pages (set on MRNPageRouter): it opens, closes and answers
 * pages in place of the built-in MRNPageRouterImpl.
 */
public interface MRNPageRouterInterface {

    void openUrl(String route, ReadableMap args, Promise promise);

    void openUrlWithResultCustom(String route, ReadableMap args, ReadableMap custom, Promise promise);

    void startActivity(String route, String payload);

    void startActivityForResult(String route, String payload, int requestCode);

    void backPressed();

    void setResult(String result);

    void go(String url);

    void sendMail(String url);
}
