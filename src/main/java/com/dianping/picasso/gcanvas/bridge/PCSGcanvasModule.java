/*
 * Script-facing Picasso module named "pcsgcanvas" that turns typed argument models into calls on
 * one shared PCSGcanvasModuleImpl. enable must run first for a component id: it registers the
 * matching canvas view, and later calls look that view up by host and id. setContextType also
 * applies high quality and the screen's pixel ratio. Calls naming an unregistered id are logged
 * and ignored. Lifecycle events from the host go to the impl, which frees the host's canvases on
 * destroy.
 */
package com.dianping.picasso.gcanvas.bridge;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.picasso.gcanvas.Listener.LifecycleHook;
import com.dianping.picasso.gcanvas.manager.PCSGcanvasManager;
import com.dianping.picasso.gcanvas.util.PCSGcanvasUtil;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.meituan.android.paladin.PaladinResources;
import com.taobao.gcanvas.adapters.GCanvasAdapterManager;
import com.taobao.gcanvas.adapters.img.impl.fresco.GCanvasFrescoImageLoader;
import com.taobao.gcanvas.bridges.spec.module.IGBridgeModule;
import com.taobao.gcanvas.surface.GTextureView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "pcsgcanvas")
@Keep
public class PCSGcanvasModule implements LifecycleHook {
    private static final String TAG = "PCSGcanvasModule";
    /**
     * One impl per module instance; it holds the application context and the callback data factory
     * used for image callbacks.
     */
    private PCSGcanvasModuleImpl mImpl = new PCSGcanvasModuleImpl();
    static {
        PaladinResources.register("f6d17dee8e831dd80ff0e5cc8ab4d943");
    }

    @Keep
    @PCSBMethod(name = "enable")
    public String enable(PicassoHost host, EnableArgument arg) {
        // A new Fresco-backed image loader is installed on the adapter manager at every enable
        // call, before any argument checks.
        GCanvasAdapterManager.with(host.getContext()).setGImageLoader(new GCanvasFrescoImageLoader());
        Log.d(TAG, String.format("execute enable --> componentId is %s", arg != null ? arg.componentId : null));

        // The context is set only once, from the application context of the first host that
        // enables. Later hosts reuse it.
        if (mImpl.getContext() == null && host != null) {
            mImpl.setContext(host.getContext().getApplicationContext());
        }

        // Only componentId is copied into the config, so the other EnableArgument fields have no
        // effect here.
        if (arg != null && arg.componentId != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("componentId", arg.componentId);
                return mImpl.enable(host, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached when arg or its componentId is null or the JSON put fails. The caller then gets
        // the text "false", as when no canvas view matches.
        return Boolean.FALSE.toString();
    }

    @Keep
    @PCSBMethod(name = "setContextType")
    public void setContextType(PicassoHost host, ContextTypeArgument arg) {
        String componentId = arg.componentId;
        int contextType = arg.contextType;
        Log.d(TAG, String.format("execute setContextType --> componentId is %s,contextType is %d", componentId, contextType));

        // Only the value 1 selects 3D; 0, 2 or any other value stays 2D.
        IGBridgeModule.ContextType type = IGBridgeModule.ContextType._2D;
        if (1 == contextType) {
            type = IGBridgeModule.ContextType._3D;
        }
        mImpl.setContextType(host, componentId, type);
        // Context type, high quality and pixel ratio are all applied in this one call, so a script
        // that calls only setContextType gets all three.
        mImpl.setHiQuality(host, componentId);

        // The scaled density is passed through unchanged; for example, 3.0 becomes ratio 3.0 on
        // the canvas.
        double scaledDensity = PCSGcanvasUtil.getScaledDensity(host.getContext());
        mImpl.setDevicePixelRatio(host, componentId, scaledDensity);
    }

    @Keep
    @PCSBMethod(name = "render")
    public void render(PicassoHost host, RenderArgument arg) {
        String componentId = arg.componentId;
        String commands = arg.commands;
        Log.d(TAG, String.format("execute render --> componentId is %s,commands is %s", componentId, commands));
        // TextUtils.isEmpty treats both null and "" as empty. Nothing is rendered unless both
        // values are present, and each missing one is logged separately.
        if (!TextUtils.isEmpty(componentId) && !TextUtils.isEmpty(commands)) {
            mImpl.render(host, componentId, commands);
        } else {
            if (TextUtils.isEmpty(componentId)) {
                Log.d(TAG, "render componentId is empty");
            }
            if (TextUtils.isEmpty(commands)) {
                Log.d(TAG, "render commands is empty");
            }
        }
    }

    @Keep
    @PCSBMethod(name = "preLoadImage")
    public void preLoadImage(PicassoHost host, PreLoadImageArgument arg, PicassoCallback callback) {
        String url = arg.url;
        int id = arg.id;
        Log.d(TAG, String.format("execute preLoadImage --> url is %s ,id is %d", url, id));
        // The impl receives a two-element array, [url, id], in that order; the result reaches
        // callback through the impl's invokeCallback.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(url);
        jsonArray.put(id);
        mImpl.preLoadImage(jsonArray, callback);
    }

    @Keep
    @PCSBMethod(name = "bindImageTexture")
    public void bindImageTexture(PicassoHost host, BindImageArgument arg, PicassoCallback callback) {
        String componentId = arg.componentId;
        String src = arg.src;
        int imageId = arg.imageId;
        Log.d(TAG, String.format("execute bindImageTexture --> componentId is %s,src is %s ,imageId is %d", componentId, src, imageId));

        // The canvas is resolved from host and id, and the impl is keyed by the view's canvas key
        // rather than by the component id.
        GTextureView componentView = PCSGcanvasManager.instance().getComponent(host, componentId);
        if (componentView != null) {
            mImpl.bindImageTexture(componentView.getCanvasKey(), src, imageId, callback);
        } else {
            Log.d(TAG, "bindImageTexture can not find canvas with tag ==> " + componentId);
        }
    }

    /**
     * Drops the render commands cached under the component's canvas key. An unknown id is only
     * logged.
     */
    @Keep
    @PCSBMethod(name = "clearCachedRenderCommand") 
    public void clearCachedRenderCommand(PicassoHost host, ClearCachedRenderCommandArgument arg) {
        String componentId = arg.componentId;
        mImpl.clearCachedRenderCommand(host, componentId);
    }

    @Override
    @Keep
    @PCSBMethod(name = "onHostResume")
    public void onHostResume(PicassoHost host) {
        // Resume and pause go to impl methods that currently do nothing.
        mImpl.onHostResume(host);
    }

    @Override
    @Keep
    @PCSBMethod(name = "onHostPause")
    public void onHostPause(PicassoHost host) {
        mImpl.onHostPause(host);
    }

    @Override
    @Keep
    @PCSBMethod(name = "onHostDestroy")
    public void onHostDestroy(PicassoHost host) {
        // Frees every canvas component the manager registered for this host.
        mImpl.onHostDestroy(host);
    }

    /**
     * Fields filled from the script's enable call; enable reads only componentId.
     */
    @PCSModel
    @Keep
    public static class EnableArgument {
        public String componentId;
        public int compatible;
        public String clearColor;
        public boolean newCanvasMode;
        public int hybridLayerType;
        public boolean supportScroll;
        public boolean sameLevel;
        public int renderMode;
    }

    /**
     * contextType is 1 for 3D; any other value means 2D.
     */
    @PCSModel
    @Keep
    public static class ContextTypeArgument {
        public String componentId;
        public int contextType;
    }

    @PCSModel
    @Keep
    public static class RenderArgument {
        public String commands;
        public String componentId;
    }

    @PCSModel
    @Keep
    public static class PreLoadImageArgument {
        public String url;
        public int id;
    }

    @PCSModel
    @Keep
    public static class BindImageArgument {
        public String src;
        public int imageId;
        public String componentId;
    }

    @PCSModel
    @Keep
    public static class ClearCachedRenderCommandArgument {
        public String componentId;
    }

    /**
     * Texture-upload parameters that texImage2D forwards unchanged, together with the component
     * id.
     */
    @PCSModel
    @Keep
    public static class TextImage2DArgument {
        public String componentId;
        public int target;

        public int level;

        public int internalformat;
        public int format;
        public int type;
        public String path;
    }

    @PCSModel
    @Keep
    public static class TextSubImage2DArgument {
        public String componentId;
        public int target;

        public int level;

        public int xoffset;
        public int yoffset;
        public int format;
        public int type;
        public String path;
    }

    @PCSBMethod(name = "texImage2D")
    @Keep
    public void texImage2D(PicassoHost host, TextImage2DArgument arg) {
        String componentId = arg.componentId;
        int target = arg.target;
        int level = arg.level;
        int internalformat = arg.internalformat;
        int format = arg.format;
        int type = arg.type;
        String path = arg.path;

        // Only checks that the component is registered. The call then forwards the component id
        // itself, not a canvas key.
        GTextureView componentView = PCSGcanvasManager.instance().getComponent(host, componentId);
        if (componentView != null) {
            mImpl.texImage2D(componentId, target, level, internalformat, format, type, path);
        } else {
            Log.d(TAG, "texImage2D can not find canvas with tag ==> " + componentId);
        }
    }

    @PCSBMethod(name = "texSubImage2D")
    @Keep
    public void texSubImage2D(PicassoHost host, TextSubImage2DArgument arg) {
        String componentId = arg.componentId;
        int target = arg.target;
        int level = arg.level;
        int xoffset = arg.xoffset;
        int yoffset = arg.yoffset;

        int format = arg.format;
        int type = arg.type;
        String path = arg.path;

        // Same registration check as texImage2D, with x and y offsets in place of the internal
        // format.
        GTextureView componentView = PCSGcanvasManager.instance().getComponent(host, componentId);
        if (componentView != null) {
            mImpl.texSubImage2D(componentId, target, level, xoffset, yoffset, format, type, path);
        } else {
            Log.d(TAG, "texSubImage2D can not find canvas with tag ==> " + componentId);
        }
    }
}
