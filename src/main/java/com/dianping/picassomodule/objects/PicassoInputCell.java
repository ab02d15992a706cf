/*
 * Wraps a PicassoImportedInput as a dynamic cell whose span and size come from its model's height
 * and width, truncated to int. Both are 0 until a model exists.
 */
package com.dianping.picassomodule.objects;

import com.dianping.shield.dynamic.objects.DynamicCellObject;
import com.meituan.android.paladin.PaladinResources;

public class PicassoInputCell extends DynamicCellObject {

    public PicassoImportedInput input;

    static {
        PaladinResources.register("0d6e935dd74e87577676513756e425e2");
    }

    @Override
    public void setData(Object object) {
        // Data of any other type is ignored, and the previous input is kept.
        if (object instanceof PicassoImportedInput) {
            this.input = (PicassoImportedInput) object;
        }
    }

    @Override
    public Object getData() {
        return input;
    }

    @Override
    public int getSpan() {
        return input != null && input.getModel() != null?(int) input.getModel().height:0;
    }

    @Override
    public int getSize() {
        return input != null && input.getModel() != null?(int) input.getModel().width:0;
    }
}
