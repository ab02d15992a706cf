/*
 * String keys naming performance timing points for engine initialization, controller create,
 * destroy and invoke, value-to-model conversion, VC loading, layout, precompute and painting, size
 * calculation and network requests. Every value is distinct, so each key names one timing point.
 */
package com.dianping.picassocontroller.monitor;

import com.meituan.android.paladin.b;

/**
 * 用于性能打点的key
 */
public class PerformanceAnchor {

    static {
        b.a("2c6c6272c7748d8c4ec56518cded7161");
    }

    public static final String ENTRY_POINT = "entry_point";

    //// 引擎初始化
    public static final String INIT_ALL = "init_all";
    public static final String INIT_INJECT = "init_inject";
    public static final String INIT_MODULE_JS = "init_module_js";
    public static final String INIT_MATRIX_JS = "init_matrix_js";
    public static final String INIT_MAPPING = "init_mapping";

    public static final String CONTROLLER_CREATE = "controller_create";
    public static final String CONTROLLER_DESTROY = "controller_destroy";
    public static final String CONTROLLER_INVOKE_PREFIX = "controller_invoke";

    public static final String VALUE_TO_PMODEL = "value_to_pmodel";

    //// VC 布局
    public static final String VC_LOAD = "vc_load";
    public static final String VC_LAYOUT = "vc_layout";
    public static final String VC_PRECOMPUTE = "vc_precompute";     // VC预计算总时间
    /**
     * The only key in the VC layout block without the vc_ prefix.
     */
    public static final String CHILD_PRECOMPUTE = "child_precompute";
    public static final String VC_PAINTING = "vc_painting";
    public static final String VC_LAYOUT_CHILD = "vc_layout_child";
    public static final String VC_LAYOUT_COMPONENT = "vc_layout_component";

    public static final String VC_COMPUTE = "vc_compute";
    /**
     * This key and the next end in an underscore, so text appended to either stays separated from
     * the fixed part.
     */
    public static final String VC_JS_LAYOUT_COMPONENT = "vc_js_layout_component_";
    public static final String VC_JS_LAYOUT_CHILD = "vc_js_layout_child_";

    public static final String SIZE_CALCULATE = "size_calculate";
    public static final String NETWORK_REQUEST = "network_request";
}
