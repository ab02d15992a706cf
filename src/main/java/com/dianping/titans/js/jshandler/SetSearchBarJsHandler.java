/*
 * Ensures the page shows a SearchTitleBar. When the current title bar is another type, a new one
 * is created and swapped in through replaceTitleBar. The JS arguments are then applied as title
 * content, the UI manager's search icon is set, and success is reported.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.widget.SearchTitleBar;
import com.meituan.android.paladin.PaladinResources;

public class SetSearchBarJsHandler extends BaseJsHandler {

    static {
        PaladinResources.register("");
    }

    @Override
    public void exec() {
        SearchTitleBar titleBar;
        if (!(jsHost().getTitleBarHost() instanceof SearchTitleBar)) {
            titleBar = new com.dianping.titans.widget.SearchTitleBar(jsHost().getContext());
            jsHost().replaceTitleBar(titleBar);
        } else {
            titleBar = (com.dianping.titans.widget.SearchTitleBar) jsHost().getTitleBarHost();
        }

        jsHost().getTitleBarHost().setTitleContentParams(jsBean().argsJson);
        titleBar.setSearchIcon(jsHost().getUIManager().getSearchIcon());
        jsCallback();
    }
}
