/*
 * Forwards script log calls to the debug client, but only when PicassoManager reports that
 * debugging is enabled. A single DebugMessage per module instance is overwritten on every call and
 * then sent through the PicassoDebugClient singleton.
 */
package com.dianping.picassomodule.module;

import com.dianping.picasso.PicassoManager;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassomodule.debug.DebugMessage;
import com.dianping.picassomodule.debug.PicassoDebugClient;
import com.dianping.picassomodule.protocols.IndexedProtocol;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONObject;

@PCSBModule(name = "moduleLog", isExported = true)
public class PMLogModule {
    /**
     * The one message object reused and overwritten by every log call.
     */
    private DebugMessage model;

    static {
        PaladinResources.record("a3313511dd1f46a3ae082e49a9436c3d");
    }

    public PMLogModule() {
        model = new DebugMessage();
    }

    @PCSBMethod
    public void log(PicassoHost host, JSONObject jsonObject, PicassoCallback callback) {
        if (PicassoManager.isDebuggable()) {
            // level and time both receive the formatted JSON of the arguments, while content is
            // fixed to "log" and type is fixed to 200.
            model.level = PicassoDebugClient.formatJson(jsonObject.toString());
            model.moduleName = host.getHostId();
            model.content = "log";
            model.type = 200;
            // The host must implement IndexedProtocol here, because this cast is not checked.
            model.pageName = ((IndexedProtocol) host).getHostName();
            model.time = PicassoDebugClient.formatJson(jsonObject.toString());
            PicassoDebugClient.getInstance().send(model);
        }
    }

}
