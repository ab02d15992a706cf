/*
 * A placeholder menu item with an empty label, icon id 0, type -1, no name and no remote icon. Its
 * setListener and loadResource do nothing, isShow returns true, and getOrder returns
 * Integer.MAX_VALUE, the largest order any item can report.
 */
package com.dianping.parrot.kit.commons.function;

import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;
import com.meituan.android.paladin.b;

public class EmptyFunction extends AFunction {
    static {
        b.a("b239e0afc6c34072ac33bdf0c6bfdf5b");
    }

    public EmptyFunction() {
        super("");
    }

    @Override
    public void setListener(IFunctionSelectedListener listener) {

    }

    @Override
    public int getDefIconId() {
        return 0;
    }

    @Override
    public IFunctionSelectedListener getListener() {
        // This returns null rather than a no-op listener, so any code that selects this item must
        // check the listener for null before calling it.
        return null;
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public boolean isShow() {
        return true;
    }

    @Override
    public void loadResource() {

    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int getOrder() {
        return Integer.MAX_VALUE;
    }

    @Override
    public String getRemoteIcon() {
        return null;
    }

}
