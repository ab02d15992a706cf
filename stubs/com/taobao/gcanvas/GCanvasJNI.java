package com.taobao.gcanvas;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the GCanvas SDK's native canvas (a vendor library with a native renderer, not
 * served): keeps each canvas's settings and the last commands rendered to it; nothing is drawn.
 */
public class GCanvasJNI {

    /** What one canvas (by its key) was told. */
    public static class Canvas {
        public int contextType;
        public double devicePixelRatio = 1;
        public boolean hiQuality;
        public String lastCommands;
    }

    private static final Map<String, Canvas> canvases = new ConcurrentHashMap<>();

    public static Canvas canvas(String key) {
        Canvas canvas = canvases.get(key);
        if (canvas == null) {
            canvas = new Canvas();
            canvases.put(key, canvas);
        }
        return canvas;
    }

    public static void setWrapperContextType(String key, int type) {
        canvas(key).contextType = type;
    }

    public static void setWrapperDevicePixelRatio(String key, double ratio) {
        canvas(key).devicePixelRatio = ratio;
    }

    public static void setWrapperHiQuality(String key, boolean hiQuality) {
        canvas(key).hiQuality = hiQuality;
    }

    public static void render(int mode, String key, String commands) {
        canvas(key).lastCommands = commands;
    }

    /** The canvas is gone with its view. */
    public static void release(String key) {
        canvases.remove(key);
    }
}
