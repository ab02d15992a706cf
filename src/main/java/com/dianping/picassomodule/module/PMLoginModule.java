/*
 * Makes sure the user is logged in before a script continues. On the host's main thread, a bridge
 * that already reports a login completes at once. Otherwise it opens the login flow and registers
 * a WhiteBoard handler for "qm_login". A Boolean message on that channel then completes or fails
 * the callback and removes the handler on the main thread. The host must be a PicassoVCHost, since
 * the cast is unchecked, and the login steps run only for an IndexedProtocol host.
 */
package com.dianping.picassomodule.module;

import android.text.TextUtils;

import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassomodule.protocols.IndexedProtocol;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONObject;

@PCSBModule(name = "moduleLogin", isExported = true)
public class PMLoginModule {

    /**
     * Id of the latest "qm_login" registration, from the most recent login call. Each unregister
     * task removes the id of its own registration.
     */
    private String handleId;

    static {
        PaladinResources.record("b1f3de6d3afcd21e7c90ef61c75435b4");
    }

    @PCSBMethod
    public void login(final PicassoHost host, JSONObject jsonObject, final PicassoCallback callback){
        ((PicassoVCHost) host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A host that is not an IndexedProtocol gets no answer at all.
                if (!(host instanceof IndexedProtocol)){
                    return;
                }
                final IndexedProtocol indexedHost = ((IndexedProtocol)host);
                if (indexedHost.getBridge().isLogin()) {
                    callback.onComplete(new JSONObject());
                } else {
                    ((IndexedProtocol) host).getBridge().gotoLogin();
                    final WhiteBoard whiteBoard = indexedHost.getBridge().getWhiteBoard();
                    // The one-element array lets the anonymous handler read an id that is only
                    // known once registerMessageHandler returns. Each handler keeps its own id, so
                    // overlapping login calls each remove only their own registration, whatever
                    // handleId holds later.
                    final String[] ownId = new String[1];
                    handleId = ownId[0] = whiteBoard.registerMessageHandler("qm_login", new WhiteBoard.MessageHandler() {

                        @Override
                        public Object handleMessage(Object msg) {
                            // Messages that are not Boolean are ignored, and the handler stays
                            // registered for the next one.
                            if (msg instanceof Boolean) {
                                if ((Boolean) msg) {
                                    //登录成功
                                    callback.onComplete(new JSONObject());
                                } else {
                                    //登录失败
                                    callback.onFail(null);
                                }
                                ((PicassoVCHost) host).runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (whiteBoard != null && !TextUtils.isEmpty(ownId[0])) {
                                            whiteBoard.removeMessageHandler(ownId[0]);
                                        }
                                    }
                                });
                            }
                            return null;
                        }
                    });
                }
            }
        });

    }


}
