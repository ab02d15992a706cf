/*
 * Exposes script-callable methods under the bridge module name "modulePainting" that render
 * content in the host. Almost every method acts only when the host is a PicassoHostWrapper
 * (sendEvent instead checks IndexedProtocol) and silently ignores any other host. The work is
 * posted to the host's main thread, where the JSON argument is either converted by
 * ModuleTransformKt or VCTransformKtKt into an info object for painting, or handed to the child-VC
 * update, refresh and load-completed calls. None of these methods invokes the callback, and the
 * child-VC methods also report their argument through log when debugging is on.
 */
package com.dianping.picassomodule.module;

import com.dianping.picasso.PicassoManager;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassomodule.debug.DebugMessage;
import com.dianping.picassomodule.debug.PicassoDebugClient;
import com.dianping.picassomodule.hostwrapper.PicassoHostWrapper;
import com.dianping.picassomodule.model.module.ModuleTransformKt;
import com.dianping.picassomodule.model.vc.VCTransformKtKt;
import com.dianping.picassomodule.protocols.IndexedProtocol;
import com.dianping.shield.dynamic.agent.DynamicScrollTabAgent;
import com.dianping.shield.dynamic.protocols.DynamicLoadListener;
import com.meituan.android.paladin.Paladin;

import org.json.JSONObject;

/**
 * The name and exported flag in this annotation are what the bridge registers these methods under,
 * so renaming the module changes how script callers reach it.
 */
@PCSBModule(name = "modulePainting", isExported = true)
public class PMPicassoModule {
    // Paladin class registration
    static {
        Paladin.record("6fb2d8814f7c9881f0d842dced560f95");
    }

    @PCSBMethod
    public void painting(final PicassoHost host, final JSONObject argument, final PicassoCallback callback) {
        // The cast and the conversion both happen inside the runnable, so toModuleInfo parses the
        // argument on the main thread and not on the calling bridge thread.
        if (host instanceof PicassoHostWrapper) {
            ((PicassoHostWrapper) host).runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((PicassoHostWrapper) host).painting(ModuleTransformKt.toModuleInfo(argument));
                }
            });
        }
    }

    @PCSBMethod
    public void paintingTab(final PicassoHost host, final JSONObject argument, final PicassoCallback callback) {
        if (host instanceof PicassoHostWrapper) {
            ((PicassoHostWrapper) host).runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The converter is chosen by chassis type: a DynamicScrollTabAgent gets
                    // scroll-tab info, and any other chassis, including a null one, gets plain tab
                    // info.
                    if (((PicassoHostWrapper) host).getChassis() instanceof DynamicScrollTabAgent) {
                        ((PicassoHostWrapper) host).painting(ModuleTransformKt.toScrollTabModuleInfo(argument));
                    } else {
                        ((PicassoHostWrapper) host).painting(ModuleTransformKt.toTabModuleInfo(argument));
                    }
                }
            });
        }
    }

    @PCSBMethod
    public void paintingContainer(final PicassoHost host, final JSONObject argument, final PicassoCallback callback) {
        if (host instanceof PicassoHostWrapper) {
            ((PicassoHostWrapper) host).runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((PicassoHostWrapper) host).painting(ModuleTransformKt.toContainerModuleInfo(argument));
                }
            });
        }
    }

    /**
     * Uses the VC-level converter from VCTransformKtKt instead of ModuleTransformKt, so the
     * argument is read as a whole modules-VC description rather than a single module.
     */
    @PCSBMethod
    public void paintingModulesVC(final PicassoHost host, final JSONObject argument, final PicassoCallback callback) {
        if (host instanceof PicassoHostWrapper) {
            ((PicassoHostWrapper) host).runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((PicassoHostWrapper) host).painting(VCTransformKtKt.toModulesVCInfo(argument));
                }
            });
        }
    }

    @PCSBMethod
    public void sendEvent(final PicassoHost host, final JSONObject argument, final PicassoCallback callback) {
        // Gated on IndexedProtocol rather than PicassoHostWrapper, and the argument is forwarded
        // raw to sendEvent with no conversion.
        if (host instanceof IndexedProtocol) {
            ((PicassoVCHost) host).runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((IndexedProtocol) host).sendEvent(argument);
                }
            });
        }
    }

    @PCSBMethod
    public void paintingChildVC(final PicassoHost host, final JSONObject argument, final PicassoCallback callback) {
        if (host instanceof PicassoHostWrapper) {
            ((PicassoHostWrapper) host).runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((PicassoHostWrapper) host).updateChildVc(argument);
                    // Logging runs after updateChildVc on the same main-thread pass, so it only
                    // happens once the update call has returned.
                    log(argument, host);
                }
            });
        }
    }

    @PCSBMethod
    public void childVCNeedLayout(final PicassoHost host, final JSONObject argument, final PicassoCallback callback) {
        if (host instanceof PicassoHostWrapper) {
            ((PicassoHostWrapper) host).runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((PicassoHostWrapper) host).refreshChildVc(argument);
                    log(argument, host);
                }
            });
        }
    }

    @PCSBMethod
    public void loadCompleted(final PicassoHost host, final JSONObject object, final PicassoCallback callback) {
        if (host instanceof PicassoHostWrapper) {
            ((PicassoHostWrapper) host).runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The argument is ignored here, and only a chassis that implements
                    // DynamicLoadListener is notified; any other chassis gets nothing.
                    if (((PicassoHostWrapper) host).getChassis() instanceof DynamicLoadListener) {
                        ((DynamicLoadListener) ((PicassoHostWrapper) host).getChassis()).onLoadCompleted();
                    }
                }
            });
        }
    }

    @PCSBMethod
    public void childVCLoadCompleted(final PicassoHost host, final JSONObject argument, final PicassoCallback callback) {
        if (host instanceof PicassoHostWrapper) {
            ((PicassoHostWrapper) host).runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((PicassoHostWrapper) host).notifyLoadCompleted(argument);
                    log(argument, host);
                }
            });
        }
    }

    /**
     * Does nothing unless PicassoManager.isDebuggable() is true, and then sends one DebugMessage
     * with type 200 and content "render" through the PicassoDebugClient singleton. The host must
     * also implement IndexedProtocol, because the page name is read through that cast.
     */
    private void log(JSONObject object, PicassoHost host) {
        if (PicassoManager.isDebuggable()) {
            DebugMessage message = new DebugMessage();
            message.level = PicassoDebugClient.formatJson(object.toString());
            message.moduleName = host.getHostId();
            message.content = "render";
            message.type = 200;
            message.pageName = ((IndexedProtocol) host).getHostName();
            message.time = PicassoDebugClient.formatJson(object.toString());

            PicassoDebugClient.getInstance().send(message);
        }
    }
}
