package com.dianping.titans.client;

import com.dianping.titans.ui.TitansBaseFragment;

/**
 * The view client of an offline (efte) page in the Titans container: its navigation and resources go as any
 * page's do; the page's chrome client (TitansOfflineWebChromeClient) is the one that differs.
 */
public class TitansOfflineWebViewClient extends TitansWebViewClient {
    public TitansOfflineWebViewClient(TitansBaseFragment webFragment) {
        super(webFragment);
    }
}
