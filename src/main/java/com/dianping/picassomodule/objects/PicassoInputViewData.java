/*
 * Holds the PicassoInput for PicassoInputView and reports its size from the input's view model, or
 * 0 when either is missing.
 */
package com.dianping.picassomodule.objects;

import com.dianping.picasso.PicassoInput;
import com.dianping.shield.dynamic.objects.DynamicModuleViewData;
import com.meituan.android.paladin.b;

public class PicassoInputViewData extends DynamicModuleViewData {
    public PicassoInput input;

    static {
        b.a("a7c89c2f974dbfd3bde28646c1e5b288");
    }

    @Override
    public void setViewInput(Object input) {
        // Other types and null are ignored, keeping the previous input.
        if(input instanceof PicassoInput) {
            this.input = (PicassoInput)input;
        }
    }

    @Override
    public Object getViewInput() {
        return input;
    }

    @Override
    public boolean hasInput() {
        return input != null;
    }

    @Override
    public int getInputHeight() {
        // The cast truncates, e.g. a view model width or height of 120.9 becomes 120.
        if(input != null && input.viewModel != null) {
            return (int)input.viewModel.height;
        }
        return 0;
    }

    @Override
    public int getInputWidth() {
        if(input != null && input.viewModel != null) {
            return (int)input.viewModel.width;
        }
        return 0;
    }

}
