/*
 * Canvas bridge for Picasso: it resolves a component id on a host to a registered PCSGTextureView
 * and drives native canvas state for that view's canvas key through GCanvasJNI. enable registers
 * views with PCSGcanvasManager, and every later host-aware call depends on that registration.
 * Rendered command strings are also kept in RenderCommandCacheManager until cleared. Overloads of
 * the base class that take no host do nothing; the host-aware ones do the work. Callback results
 * are turned into JSON for PicassoCallback.
 */
package com.dianping.picasso.gcanvas.bridge;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dianping.picasso.gcanvas.Listener.LifecycleHook;
import com.dianping.picasso.gcanvas.manager.PCSGcanvasManager;
import com.dianping.picasso.gcanvas.view.PCSGTextureView;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoViewController;
import com.meituan.android.paladin.PaladinResources;
import com.taobao.gcanvas.GCanvasJNI;
import com.taobao.gcanvas.RenderCommandCacheManager;
import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackDataFactory;
import com.taobao.gcanvas.bridges.spec.module.AbsGBridgeModule;
import com.taobao.gcanvas.bridges.spec.module.IGBridgeModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PCSGcanvasModuleImpl extends AbsGBridgeModule<PicassoCallback> implements LifecycleHook, IPCSGBridgeModule {
    private static final String TAG = "PCSGcanvasModule";
    /**
     * Hands the base class new PCSJSCallbackArray and PCSJSCallbackMap containers for building
     * callback results.
     */
    private PCSJSCallbackDataFactory mFactory = new PCSJSCallbackDataFactory();
    /**
     * Set from outside by the module's first enable call; it stays null until then.
     */
    private Context context;
    static {
        PaladinResources.register("2ec1af8e27b3824cd19b3e4106d14ca0");
    }

    public PCSGcanvasModuleImpl() {
    }

    @Override
    protected IJSCallbackDataFactory getDataFactory() {
        return this.mFactory;
    }

    @Override
    protected void invokeCallback(PicassoCallback callBack, Object data) {
        // Only map results reach the callback. Array results, other objects and a null callback
        // are dropped without a call.
        if (callBack != null && !(data instanceof PCSJSCallbackArray)) {
        if (data instanceof PCSJSCallbackMap) {
            HashMap<Object, Object> dataList = (HashMap)data;
            JSONObject jsonObject = new JSONObject();

            try {
                for (Map.Entry<Object, Object> entry : dataList.entrySet()) {
                    // Only String keys with String or Integer values are copied. For example,
                    // {"id": 5, "ok": true, "url": "a"} becomes {"id":5,"url":"a"}.
                    if (entry.getKey() instanceof String && ((entry.getValue() instanceof java.lang.String) || (entry.getValue() instanceof java.lang.Integer))) {
                        jsonObject.put((String)entry.getKey(), entry.getValue());
                    }
                }

                // The callback fires once, after the whole map is copied. If an exception occurs
                // it is printed and the callback is never called.
                callBack.onComplete(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public String enable(PicassoHost picassoHost, JSONObject config) {
        try {
            // If the "componentId" key is missing, getString throws and the catch below returns
            // "false".
            String componentId = config.getString("componentId");
            // Views are found only through a PicassoViewController's Picasso view, by tag. Any
            // other host kind returns "false".
            if (picassoHost != null && picassoHost instanceof PicassoViewController) {
                View view = ((PicassoViewController) picassoHost).getPicassoView().viewWithTag(componentId);
                if (view != null && view instanceof PCSGTextureView) {
                    // Registration under host plus id is what lets the later setContextType,
                    // render and clear calls find this view.
                    PCSGcanvasManager.instance().putComponent(picassoHost, componentId, (PCSGTextureView) view);
                    return Boolean.TRUE.toString();
                } else {
                    return Boolean.FALSE.toString();
                }
            } else {
                return Boolean.FALSE.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Boolean.FALSE.toString();
    }

    @Override
    public String enable(JSONObject config) {
        return null;
    }

    @Override
    public void setContextType(String componentId, IGBridgeModule.ContextType contextType) {
    }

    @Override
    public void setContextType(PicassoHost picassoHost, String componentId, IGBridgeModule.ContextType contextType) {
        // Each host-aware operation resolves the view through the manager first; an unregistered
        // id is logged and skipped.
        PCSGTextureView componentView = PCSGcanvasManager.instance().getComponent(picassoHost, componentId);
        if (componentView == null) {
            Log.d(TAG, "setContextType can not find canvas with tag ==> " + componentId);
        } else {
            GCanvasJNI.setWrapperContextType(componentView.getCanvasKey(), contextType.value());
        }
    }

    @Override
    public void setDevicePixelRatio(String componentId, double ratio) {
    }

    @Override
    public void setDevicePixelRatio(PicassoHost picassoHost, String componentId, double ratio) {
        PCSGTextureView componentView = PCSGcanvasManager.instance().getComponent(picassoHost, componentId);
        if (componentView == null) {
            Log.d(TAG, "setDevicePixelRatio can not find canvas with tag ==> " + componentId);
        } else {
            GCanvasJNI.setWrapperDevicePixelRatio(componentView.getCanvasKey(), ratio);
        }
    }

    @Override
    public void render(int mode, String componentId, String actions) {
    }

    @Override
    public void render(PicassoHost picassoHost, String componentId, String actions) {
        PCSGTextureView componentView = PCSGcanvasManager.instance().getComponent(picassoHost, componentId);
        if (componentView == null) {
            Log.d(TAG, "render can not find canvas with tag ==> " + componentId);
        } else {
            // Commands go to native code first and are then cached under the same canvas key until
            // clearCachedRenderCommand removes them.
            GCanvasJNI.render(536870913, componentView.getCanvasKey(), actions);
            // save render commands to cache manager
            RenderCommandCacheManager.instance().addRenderCommands(componentView.getCanvasKey(), actions);
        }
    }

    @Override
    public void setHiQuality(PicassoHost picassoHost, String componentId) {
        PCSGTextureView componentView = PCSGcanvasManager.instance().getComponent(picassoHost, componentId);
        if (componentView == null) {
            Log.d(TAG, "setHiQuality can not find canvas with tag ==> " + componentId);
        } else {
            // Always turns high quality on; this method has no way to turn it off.
            GCanvasJNI.setWrapperHiQuality(componentView.getCanvasKey(), true);
        }
    }

    @Override
    public void clearCachedRenderCommand(PicassoHost picassoHost, String componentId) {
        PCSGTextureView componentView = PCSGcanvasManager.instance().getComponent(picassoHost, componentId);
        if (componentView == null) {
            Log.d(TAG, "clearCachedRenderCommand can not find canvas with tag ==> " + componentId);
        } else {
            RenderCommandCacheManager.instance().removeRenderCommands(componentView.getCanvasKey());
        }
    }

    @Override
    public void onHostResume(PicassoHost host) {
    }

    @Override
    public void onHostPause(PicassoHost host) {
    }

    @Override
    public void onHostDestroy(PicassoHost host) {
        // Releases every component registered for this host, so its ids must be enabled again
        // before further use.
        PCSGcanvasManager.instance().destroyComponentsByHost(host);
    }
}
