/*
 * Builds the class names for UIConfig implementations from an app id.
 */
package com.sankuai.xm.imuiapt.annotation;

/**
 * UIConfig的实现类名生成器
 *
 */
public class UIConfigInstanceNames {
    static {
        com.meituan.android.paladin.b.a("133dec71c84a6858e1a12af556a18e78");
    }

    /**
     * For appId 10 this gives "com.sankuai.xm.imui.annotation.UIConfigInstance10".
     */
    public static String getUIConfigInstanceClassName(int appId) {

        return "com.sankuai.xm.imui.annotation." + getUIConfigInstanceSimpleName(appId);
    }

    public static String getUIConfigInstanceSimpleName(int appId) {
        return "UIConfigInstance" + String.valueOf(appId);
    }

}
