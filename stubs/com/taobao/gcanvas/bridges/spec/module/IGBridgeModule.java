package com.taobao.gcanvas.bridges.spec.module;

import org.json.JSONObject;

/**
 * Stand-in for the GCanvas SDK's bridge module contract (vendor library, not served): what a
 * script's canvas calls go to, by the component id of the canvas.
 */
public interface IGBridgeModule {

    enum ContextType {
        _2D(0), _3D(1);

        private final int value;

        ContextType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    String enable(JSONObject config);

    void setContextType(String componentId, ContextType contextType);

    void setDevicePixelRatio(String componentId, double ratio);

    void render(int mode, String componentId, String commands);
}
