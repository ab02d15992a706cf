/*
 * Wraps a PicassoVCInput as a dynamic cell object, keeping it only when setData receives that
 * type. Span and size come from the view model reached through the input's host, giving its height
 * and width cast to int. Any null along the input, host and view model chain gives 0 instead.
 */
package com.dianping.picassomodule.objects;

import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.shield.dynamic.objects.DynamicCellObject;
import com.meituan.android.paladin.Paladin;

public class PicassoVCInputObject extends DynamicCellObject {

    public PicassoVCInput vcInput;

    static {
        Paladin.register("10c5df4a66e7091405014f917806bd6a");
    }

    @Override
    public void setData(Object o) {
        if (o instanceof PicassoVCInput) {
            vcInput = (PicassoVCInput) o;
        }
    }

    @Override
    public Object getData() {
        return vcInput;
    }

    @Override
    public int getSpan() {
        // The view model is fetched twice, once for the null check and once for the value, so both
        // reads go through the host's getViewModel.
        if (vcInput != null && vcInput.host != null && vcInput.host.getViewModel() != null) {
            return (int) vcInput.host.getViewModel().height;
        }
        return 0;
    }

    @Override
    public int getSize() {
        if (vcInput != null && vcInput.host != null && vcInput.host.getViewModel() != null) {
            return (int) vcInput.host.getViewModel().width;
        }
        return 0;
    }
}
