/*
 * Holds the imported input for PicassoImportedInputView and reports its size from the input's
 * model, giving 0 for both sides when there is no input or no model.
 */
package com.dianping.picassomodule.objects;

import com.dianping.shield.dynamic.objects.DynamicModuleViewData;
import com.meituan.android.paladin.b;

public class PicassoImportedInputViewData extends DynamicModuleViewData {
    public PicassoImportedInput importedInput;

    static {
        b.a("0d6e935dd74e87577676513756e425e2");
    }

    @Override
    public void setViewInput(Object input) {
        // Values of any other type, null included, are ignored and the previous input stays in
        // place.
        if(input instanceof PicassoImportedInput) {
            importedInput = (PicassoImportedInput)input;
        }
    }

    @Override
    public Object getViewInput() {
        return importedInput;
    }

    @Override
    public boolean hasInput() {
        return importedInput != null;
    }

    @Override
    public int getInputHeight() {
        if(importedInput != null && importedInput.getModel() != null) {
            // The cast drops any fraction, so a model height of 44.7 is reported as 44.
            return (int)importedInput.getModel().height;
        }
        return 0;
    }

    @Override
    public int getInputWidth() {
        if(importedInput != null && importedInput.getModel() != null) {
            return (int)importedInput.getModel().width;
        }
        return 0;
    }

}
