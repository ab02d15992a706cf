/*
 * Stops the shared SoundPlayer when the page asks and logs any exception. It then calls jsCallback
 * in every case, so the page is answered even when stopping fails.
 */
package com.dianping.base.web.js;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.utils.LogUtils3;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class StopMusicJsHandler extends BaseJsHandler {

    static {
        b.a("f86792b83deb5332fcea9fbf732feb26");
    }

    @Override
    public void exec() {
        try {
            SoundPlayer.getInstance().stop();
        } catch (Exception e) {
            LogUtils3.error(e.getLocalizedMessage());
        }
        jsCallback();
    }
}
