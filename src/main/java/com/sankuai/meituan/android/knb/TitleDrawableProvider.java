/*
 * Resolves title-bar icon names to drawables, first through a static fallback provider and then
 * through the host's UI style. Four fixed names map to the style's share, back, search and
 * back-text icons. Any other name, or a missing host, context or style, gives null.
 */
package com.sankuai.meituan.android.knb;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.ui.TitleBarStyle;
import com.dianping.titans.widget.DynamicTitleParser;

public final class TitleDrawableProvider implements DynamicTitleParser.ResourceProvider {
    private final JsHost jsHandler;
    /**
     * Static, so it is shared by every instance of the provider.
     */
    private static DynamicTitleParser.ResourceProvider fallbackProvider;

    static {
        com.meituan.android.paladin.b.a("266a5b23b9c0ca224215eb33066e31bb");
    }

    public TitleDrawableProvider(JsHost jsHandler) {
        this.jsHandler = jsHandler;
    }

    @Override
    public Drawable getDrawable(String name) {
        //已经有了直接返回
        if(fallbackProvider!=null) {
            // A fallback result wins even for the four built-in names. A null result falls through
            // to them.
            Drawable drawableProvider = fallbackProvider.getDrawable(name);
            if (drawableProvider != null) {
                return drawableProvider;
            }
        }

        if(jsHandler == null){
            return null;
        }

        Context context = jsHandler.getContext();
        TitleBarStyle uiManager = jsHandler.getUIManager();
        if (context == null || uiManager == null){
            return null;
        }

        // Names must match exactly, including case; for example, "h5_share" returns null.
        if ("H5_Share".equals(name)) {
            return context.getResources().getDrawable(uiManager.getShareIcon());
        } else if ("H5_Back".equals(name)) {
            return context.getResources().getDrawable(uiManager.getBackIcon());
        } else if ("H5_Search".equals(name)) {
            return context.getResources().getDrawable(uiManager.getSearchIcon());
        } else if ("H5_Custom_Back".equals(name)) {
            return context.getResources().getDrawable(uiManager.getBackTextIcon());
        }

        return null;
    }
}
