/*
 * Lets scripts subscribe to push commands under the module name sharkPush. start registers a
 * callback for one command and returns its id. Each matching message is forwarded as UTF-8 text
 * through onAction, and each error through onFail. When the host context is a LifecycleOwner, the
 * registration is dropped on its ON_DESTROY. stop unregisters an id returned by start; isReady
 * checks the client on the main thread and starts its initialisation when it is not ready.
 */
package com.dianping.picassocommonmodules;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.annotation.Keep;
import android.util.Log;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.sharkpush.PushCommand;
import com.dianping.sharkpush.SharkPushClient;
import com.meituan.android.paladin.PaladinResources;

import java.nio.charset.Charset;

@PCSBModule(
        name = "sharkPush"
)
@Keep
public class SharkPushModule {
    private static final String TAG = "SharkPushModule";

    static {
        PaladinResources.register("95e0f2bc57929a71f26d360a766fa777");
    }

    @PCSModel
    @Keep
    public static class CommandArgument {
        public String cmd;
    }

    @PCSModel
    @Keep
    public static class RequestIdArgument {
        public int requestId;
    }

    @PCSBMethod(name = "start")
    public int start(final PicassoHost host, final CommandArgument argument, final PicassoCallback callback) {
        try {
            final int commandId = SharkPushClient.registerCommands(argument.cmd, false, true, new PushCommand.PushCallback() {
                @Override
                public void onReceive(String command, byte[] bytes) {
                    Log.e(TAG, "shark push receive message from command:" + command);
                    // Messages for any other command reaching this callback are logged but not
                    // forwarded.
                    if(argument.cmd.equals(command)) {
                        // The payload is decoded as UTF-8 and sent as the data field of a JSON
                        // object through onAction.
                        String dataString = new String(bytes, Charset.forName("UTF-8"));
                        callback.onAction(new JSONBuilder().put("data", dataString).toJSONObject());
                    }
                }

                @Override
                public void onError(String command, int errorCode, String errorMsg) {
                    Log.e(TAG, "shark push command:" + command + " throws error code:" + errorCode + "  errorMsg:" + errorMsg);
                    callback.onFail(new JSONBuilder().put("errMsg", errorMsg).put("errCode", errorCode).toJSONObject());
                }
            });

            // Without a LifecycleOwner context, the registration stays until stop is called with
            // its id.
            if (host.getContext() instanceof LifecycleOwner) {
                ((LifecycleOwner)host.getContext())
                        .getLifecycle()
                        .addObserver(new LifecycleObserver() {
                            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                            void onDestroy() {
                                SharkPushClient.unregisterById(commandId);
                            }
                        });
            }

            return commandId;
        }catch (Exception e) {
            callback.onFail(new JSONBuilder().put("errMsg", e.getLocalizedMessage()).toJSONObject());
            return 0;
        }

    }

    @PCSBMethod(name = "stop")
    public void stop(PicassoHost host, RequestIdArgument argument, PicassoCallback callback) {
        // onComplete follows the unregister call without checking whether the id was registered.
        SharkPushClient.unregisterById(argument.requestId);
        callback.onComplete(null);
    }

    @PCSBMethod(name = "isReady")
    public void isReady(PicassoHost host, Value nouse, final PicassoCallback callback) {
        // Hosts that are not PicassoVCHost get no callback at all.
        if(!(host instanceof PicassoVCHost))
            return;

        ((PicassoVCHost)host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean status = SharkPushClient.isReady();
                if(status) {
                    callback.onComplete(null);
                }else {
                    // When the client is not ready, initialisation is started and failure is
                    // reported at once; callers must call isReady again to see it succeed.
                    SharkPushClient.init();
                    callback.onFail(new JSONBuilder().put("errMsg", "SharkPush is not ready yet").toJSONObject());
                }
            }
        });
    }
}
