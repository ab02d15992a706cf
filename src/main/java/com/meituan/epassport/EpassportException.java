/*
 * Checked exception that carries two texts: a printMessage for logs, taken from a cause's stack
 * trace through ErrorTranslator or passed directly, and a showMessage meant for users. Only the
 * two-argument constructor sets show to true, and BaseFragment.showErrorMsg checks that flag
 * before showing a toast.
 */
package com.meituan.epassport;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.error.ErrorTranslator;

public class EpassportException extends Exception {

    private String printMessage;
    private boolean show;
    private String showMessage;

    static {
        PaladinResources.register("e36f2a38f9e29d93fb66635d5606e352");
    }

    public EpassportException(Throwable e) {

        this.printMessage = ErrorTranslator.getStackTrace(e);
        this.show = false;
    }

    public EpassportException(Throwable e, String showMessage) {

        this.printMessage = ErrorTranslator.getStackTrace(e);
        this.showMessage = showMessage;
        this.show = true;
    }

    public EpassportException(String printMessage) {

        super();
        this.printMessage = printMessage;
        this.show = false;
    }

    public String getPrintMessage() {
        return this.printMessage;
    }

    public boolean isShow() {
        return show;
    }

    public String getShowMessage() {
        return this.showMessage;
    }
}
