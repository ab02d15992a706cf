/*
 * Exposes SwitchView to React Native as MRNSwitchView. Each new instance first posts a deprecation
 * notice through YellowBox. Each JS prop is then passed unchanged to the view setter of the same
 * name.
 */
package com.meituan.android.mrn.component.switchview;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.mrn.component.utils.YellowBox;
import com.meituan.android.paladin.PaladinResources;

public class SwitchViewManager extends SimpleViewManager<SwitchView> {

    static {
        PaladinResources.register("88b481f3677c6909d99e9928f2d82d58");
    }

    @Override
    protected SwitchView createViewInstance(ThemedReactContext reactContext) {
        YellowBox.add(reactContext, "MRNComponents 组件库的 Switch 组件已被废弃不再维护，请尽快使用 MTD 中的 Switch 替代");
        return new SwitchView(reactContext);
    }

    @Override
    public String getName() {
        return "MRNSwitchView";
    }

    /**
     * The value defaults to false when the prop is absent, which snaps the switch to off through
     * SwitchView.setValue.
     */
    @ReactProp(name = "value", defaultBoolean = false)
    public void setValue(SwitchView view, boolean value) {
        view.setValue(value);
    }

    @ReactProp(name = "disabled", defaultBoolean = false)
    public void setDisabled(SwitchView view, boolean disabled) {
        view.setDisabled(disabled);
    }

    /**
     * Color props arrive as nullable Integers, and the view ignores a null, so the previous color
     * stays in place.
     */
    @ReactProp(name = "tintColor", customType = "Color")
    public void setTintColor(SwitchView view, Integer color) {
        view.setTintColor(color);
    }

    @ReactProp(name = "onTintColor", customType = "Color")
    public void setOnTintColor(SwitchView view, Integer color) {
        view.setOnTintColor(color);
    }

    @ReactProp(name = "thumbTintColor", customType = "Color")
    public void setThumbTintColor(SwitchView view, Integer color) {
        view.setThumbTintColor(color);
    }

}
