package com.dianping.titans.client;

import android.content.Intent;

import com.dianping.titans.ui.TitansBaseFragment;

public class WebViewClientFactory {

    public static TitansWebViewClient createClient(TitansBaseFragment fragment, Intent intent) {
        // This is the same prefix test as in WebChromeClientFactory; change both together so each
        // client type is picked the same way.
        return intent.getDataString() != null && intent.getDataString().startsWith("dianping://efte")?
                new TitansOfflineWebViewClient(fragment) :
                new TitansWebViewClient(fragment);
    }
}
