package com.dianping.shield.dynamic.objects;

import android.content.Context;
import android.view.View;

/**
 * The view side of one kind of dynamic view (a Picasso view, a VC, an imported module): it makes
 * its view once, then paints each computed view item into it, sending the view's events to the
 * host it is given.
 */
public abstract class DynamicModuleView {

    public abstract void createView(Context context);

    public abstract void paintViewData(Object hostContainer, DynamicModuleViewItemData viewItemData);

    public abstract View getModuleView();
}
