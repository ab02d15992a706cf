/*
 * Title bar whose title area is a three-tab widget instead of a text title. createTitleContentView
 * builds the centred tab, stores it in a field and returns it to BaseTitleBar.
 * getDefaultDSCustomTitleTab returns that same instance, so it is null until the base class has
 * called the factory.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.dianping.titans.widget.BaseTitleBar;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class ThreeTabTitleBar extends BaseTitleBar {
    static {
        b.a("c0f525a1cf73f92cd99db74e00b1a907");
    }

    public ThreeTabTitleBar(Context context) {
        super(context);
    }

    public ThreeTabTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //重写父类的创建标题方法,这里返回自定义的布局,
    @Override
    public DefaultThreeCustomTitleTab createTitleContentView() {
        defaultThreeCustomTitleTab = new DefaultThreeCustomTitleTab(getContext());
        defaultThreeCustomTitleTab.setGravity(Gravity.CENTER);
        return defaultThreeCustomTitleTab;
    }

    DefaultThreeCustomTitleTab defaultThreeCustomTitleTab;
    /**
     * Inner title content for BaseTitleBar. It ignores title text and parameters, always reports
     * an empty title, and reports its current laid-out width, which is zero before layout.
     */
    public class DefaultThreeCustomTitleTab extends ThreeCustomTitleTab implements BaseTitleBar.ITitleContent{
        public DefaultThreeCustomTitleTab(Context context){
            super(context);
        }

        @Override
        public void setTitleText(String s) {

        }

        @Override
        public void setTitleContentParams(JSONObject jsonObject) {

        }

        @Override
        public int getCalculatedWidth() {
            return getWidth();
        }

        @Override
        public String getTitleText() {
            return "";
        }
    }

    public DefaultThreeCustomTitleTab getDefaultDSCustomTitleTab(){
        return defaultThreeCustomTitleTab;
    }
}
