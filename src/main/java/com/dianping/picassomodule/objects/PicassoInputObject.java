/*
 * Wraps a PicassoInput as a dynamic cell object: setData stores it only when the argument has that
 * type, and the span and size come from its view model's height and width, cast to int, or 0 when
 * the input or its view model is null.
 */
package com.dianping.picassomodule.objects;

import com.dianping.picasso.PicassoInput;
import com.dianping.shield.dynamic.objects.DynamicCellObject;
import com.meituan.android.paladin.Paladin;

public class PicassoInputObject extends DynamicCellObject {

    public PicassoInput picassoInput;

    static {
        Paladin.register("a7c89c2f974dbfd3bde28646c1e5b288");
    }

    /**
     * Input of any other type, including null, is ignored, so the previously stored input stays in
     * place.
     */
    @Override
    public void setData(Object o) {
        if (o instanceof PicassoInput) {
            picassoInput = (PicassoInput) o;
        }
    }

    @Override
    public Object getData() {
        return picassoInput;
    }

    @Override
    public int getSpan() {
        if (picassoInput != null && picassoInput.viewModel != null)
            return (int) picassoInput.viewModel.height;

        return 0;
    }

    @Override
    public int getSize() {
        if (picassoInput != null && picassoInput.viewModel != null)
            return (int) picassoInput.viewModel.width;

        return 0;
    }
}
