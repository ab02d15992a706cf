package com.dianping.titans.client;

import android.content.Intent;

import com.dianping.titans.ui.TitansBaseFragment;

public class WebChromeClientFactory {

    public static TitansWebChromeClient createClient(TitansBaseFragment fragment, Intent intent) {
        // The null check comes first, so an intent without a data URI gets the plain client.
        return intent.getDataString() != null && intent.getDataString().startsWith("dianping://efte") ?
                new TitansOfflineWebChromeClient(fragment) :
                new TitansWebChromeClient(fragment);
    }
}
