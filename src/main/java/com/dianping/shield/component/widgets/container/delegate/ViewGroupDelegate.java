/*
 * Base for delegates that hold a context, a container and a root view; setContainer stores the
 * container and at once calls the subclass's setup, so setView should come first.
 */
package com.dianping.shield.component.widgets.container.delegate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.shield.preload.PreloadListener;

public abstract class ViewGroupDelegate<T extends ViewGroup> implements PreloadListener {

    private T container;
    private View view;
    private Context context;

    public T getContainer() {
        return container;
    }

    public ViewGroupDelegate(Context context) {
        this.context = context;
    }

    public void setContainer(T container) {
        this.container = container;
        setup();
    }


    public Context getContext() {
        return context;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void clearState() {
        // Only the container and view are dropped; the context stays for a later setView and
        // setContainer.
        this.container = null;
        this.view = null;
    }

    @Override
    public void onDestroy() {

    }

    public abstract void setup();

}
