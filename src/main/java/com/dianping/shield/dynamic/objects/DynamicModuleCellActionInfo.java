/*
 * Plain holder for one cell action: callback, style, title, background color and base64 image.
 */
package com.dianping.shield.dynamic.objects;

import com.dianping.shield.dynamic.utils.DMConstant;

public class DynamicModuleCellActionInfo {
    public String actionCallBack;
    public DMConstant.ContextActionStyle style;
    public String title;
    public String backgroundColor;
    public String imageBase64;
}
