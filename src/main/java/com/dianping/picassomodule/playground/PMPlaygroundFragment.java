/*
 * Extends the dynamic module playground with Picasso live debugging. In a debuggable build,
 * onCreate derives a debug server from the "token", "serverip" and "serverport" parameters. When
 * it finds one, it starts the debug service and subscribes to file-change messages, which it
 * converts to PicassoFileInfo and hands to the file manager. onDestroy ends that subscription and
 * disconnects the debug client.
 */
package com.dianping.picassomodule.playground;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.dianping.picasso.PicassoManager;
import com.dianping.picassocontroller.debug.DebugManager;
import com.dianping.picassomodule.debug.PicassoDebugClient;
import com.dianping.picassomodule.utils.PicassoFileInfo;
import com.dianping.picassomodule.utils.PicassoFileManager;
import com.dianping.shield.dynamic.playground.DMPlaygroundFragment;
import com.meituan.android.paladin.Paladin;
import com.sankuai.meituan.android.ui.widget.ToastWidget;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class PMPlaygroundFragment extends DMPlaygroundFragment {

    private String server;
    /**
     * Held so onDestroy can stop forwarding file changes once the fragment is gone.
     */
    private Subscription mDebugSubscription;

    static {
        Paladin.register("93eeb129357e776c6037005a5efcfa05");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The server starts only in a debuggable build. Otherwise the toast warns.
        if (PicassoManager.isDebuggable()) {
            startServer();
        }

        if (!PicassoManager.isDebuggable()) {
            new ToastWidget(getActivity(),
                    "请使用debug包进行调试",
                    0).setGravity(Gravity.CENTER).show();
        }
    }

    public void startServer() {
        // Also connects the debug client as a side effect when both an IP and a port are given.
        server = debugServer();

        if (!TextUtils.isEmpty(server)) {
            PicassoManager.startDebugServiceDomain(server);

            // Every file-change JSON from the debug manager is parsed and passed to the file
            // manager, for as long as this subscription lives.
            mDebugSubscription = DebugManager.getInstance().getFileChangeObservable().subscribe(new Action1<JSONObject>() {
                @Override
                public void call(JSONObject o) {
                    handleMessage(o);
                }

                private void handleMessage(JSONObject params) {
                    final PicassoFileInfo fileInfo = PicassoFileInfo.fromJson(params);
                    PicassoFileManager.getInstance().onFileChanged(fileInfo);
                }
            });
            // Sent after subscribing, so change messages that answer it reach the handler.
            DebugManager.getInstance().sendMessage("newconnection", 2);
        }

    }

    protected String debugServer() {
        String token = getStringParam("token");
        String serverIp = getStringParam("serverip");
        String serverPort = getStringParam("serverport");

        if (!TextUtils.isEmpty(serverIp) && !TextUtils.isEmpty(serverPort)) {
            // Integer.valueOf throws NumberFormatException when the port parameter is not a
            // decimal integer.
            PicassoDebugClient.getInstance().connect(serverIp, Integer.valueOf(serverPort));
        }
        if (!TextUtils.isEmpty(token)) {
            return token;
        } else if (!TextUtils.isEmpty(serverIp)) {
            return ("http://" + serverIp);
        }

        return null;
    }

    @Override
    public void onDestroy() {
        if (mDebugSubscription != null) {
            mDebugSubscription.unsubscribe();
            mDebugSubscription = null;
        }
        // Called even when no connection was made in debugServer.
        PicassoDebugClient.getInstance().disconnect();
        super.onDestroy();
    }

    @NotNull
    @Override
    public String defaultKey() {
        // The module the base playground uses when no other key is chosen, written as a folder and
        // name separated by a slash.
        return "PicassoModuleDemo/picasso_module_demo_welcome_module";
    }
}
