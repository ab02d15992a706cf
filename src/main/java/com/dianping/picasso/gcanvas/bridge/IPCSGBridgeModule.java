/*
 * Bridge operations on a canvas that is addressed by a Picasso host plus a component id. They
 * cover enabling it from a JSON config, setting its context type, pixel ratio and quality,
 * rendering a command string, and dropping the commands cached for it.
 */
package com.dianping.picasso.gcanvas.bridge;

import com.dianping.picassocontroller.vc.PicassoHost;
import com.taobao.gcanvas.bridges.spec.module.IGBridgeModule;

import org.json.JSONObject;

public interface IPCSGBridgeModule {
    String enable(PicassoHost picassoHost, JSONObject config);
    void setContextType(PicassoHost picassoHost, String componentId, IGBridgeModule.ContextType contextType);
    void setDevicePixelRatio(PicassoHost picassoHost, String componentId, double scale);
    void render(PicassoHost picassoHost, String componentId, String commands);
    void setHiQuality(PicassoHost picassoHost, String componentId);
    void clearCachedRenderCommand(PicassoHost picassoHost, String componentId);
}
