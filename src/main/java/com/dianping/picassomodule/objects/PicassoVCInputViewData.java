/*
 * Holds the PicassoVCInput for PicassoVCInputView and reports its size from the last model held by
 * the input's host, with 0 when any link in that chain is absent.
 */
package com.dianping.picassomodule.objects;

import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.shield.dynamic.objects.DynamicModuleViewData;
import com.meituan.android.paladin.b;

public class PicassoVCInputViewData extends DynamicModuleViewData {
    public PicassoVCInput vcInput;

    static {
        b.a("10c5df4a66e7091405014f917806bd6a");
    }

    @Override
    public void setViewInput(Object input) {
        if(input instanceof PicassoVCInput) {
            // Non-matching types and null are ignored, keeping the current input.
            vcInput = (PicassoVCInput)input;
        }
    }

    @Override
    public Object getViewInput() {
        return vcInput;
    }

    @Override
    public boolean hasInput() {
        return vcInput != null;
    }

    @Override
    public int getInputHeight() {
        // The input, its host and the host's last model must all be non-null; getLastPModel is
        // called again to read the height, which is then truncated to int.
        if(vcInput != null && vcInput.host != null && vcInput.host.getLastPModel() != null) {
            return (int)vcInput.host.getLastPModel().height;
        }
        return 0;
    }

    @Override
    public int getInputWidth() {
        if(vcInput != null && vcInput.host != null && vcInput.host.getLastPModel() != null) {
            return (int)vcInput.host.getLastPModel().width;
        }
        return 0;
    }

}
