/*
 * Passes a JavaScript voice-playback call to the performer registered in BridgeManager, with the
 * parsed arguments and this handler as the callback. When no performer is registered, exec does
 * nothing and isApiSupported reports false.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.BridgeManager;
import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.apimodel.PlayVoiceTitans;
import com.meituan.android.paladin.b;

public class PlayVoiceJsHandler extends DelegatedJsHandler<PlayVoiceTitans, TTResult> {
    static {
        b.a("abd95226ed72b1846cde7a25146a2037");
    }

    @Override
    public void exec() {
        if (BridgeManager.getJSBPerformer() != null) {
            BridgeManager.getJSBPerformer().playVoice(args(), this);
        }
    }

    @Override
    public boolean isApiSupported() {
        return BridgeManager.getJSBPerformer() != null;
    }

    /**
     * Returns 1 only when a performer exists and reports common support for 18; otherwise the base
     * class decides.
     */
    @Override
    public int jsHandlerType() {
        if (BridgeManager.getJSBPerformer() != null && BridgeManager.getJSBPerformer()
                .isCommonSupported(18)) {
            return 1;
        }
        return super.jsHandlerType();
    }
}
