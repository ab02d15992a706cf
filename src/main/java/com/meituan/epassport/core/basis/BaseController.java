/*
 * Base for screen controllers: subclasses must set up their views in initViews, while the layout
 * resource (0 by default) and onAttach are optional overrides.
 */
package com.meituan.epassport.core.basis;

import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

public abstract class BaseController {
    @LayoutRes
    protected int getLayoutRes() {
        return 0;
    }

    public void onAttach(ViewGroup parent) {

    }

    public abstract void initViews();
}
