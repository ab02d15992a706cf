// Stand-in for the maker's Zeus web container SDK (com.dianping.zeus.client.ZeusWebChromeClient):
// the Titans page events (prompt() bridge calls, the page title), and a file chooser that, unless a
// screen takes it, answers the page with no file.
package com.dianping.zeus.client;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.dianping.titans.client.TitansWebChromeClient;
import com.dianping.zeus.ui.ZeusFragment;

public class ZeusWebChromeClient extends TitansWebChromeClient {

    public ZeusWebChromeClient(ZeusFragment fragment) {
        super(fragment);
    }

    /** The file chooser of pages on Android before 5.0. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMsg.onReceiveValue(null);
    }
}
