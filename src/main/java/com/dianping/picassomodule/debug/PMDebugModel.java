package com.dianping.picassomodule.debug;

import com.meituan.android.paladin.b;

/**
 * Plain data holder that the logger turns into JSON with Gson. Every public field becomes a JSON
 * key, so renaming a field changes what the socket server receives.
 */
public class PMDebugModel {
    /**
     * log type
     */
    public static final String TYPE_LOG = "log";
    /**
     * whiteboard type
     */
    public static final String TYPE_WHITEBOARD = "whiteboard";
    /**
     * network type
     */
    public static final String TYPE_NETWORK = "network";

    /**
     * Render entries, one of the four values accepted in type.
     */
    public static final String TYPE_RENDER = "render";

    static {
        b.a("a33af5bbfb7d044c07346143f6bb0370");
    }

    /**
     * the title of debug model
     */
    public String title;
    /**
     * state of current model
     */
    public int code;
    /**
     * PMDebug data
     */
    public String data;
    /**
     * message of current model
     */
    public String msg;
    /**
     * id of the module
     */
    public String moduleID;
    /**
     * name of the module
     */
    public String moduleName;
    /**
     * the type of current model
     * <pre>
     * {@link #TYPE_LOG}
     * {@link #TYPE_NETWORK}
     * {@link #TYPE_WHITEBOARD}
     * {@link #TYPE_RENDER}
     * </pre>
     */
    public String type;
}
