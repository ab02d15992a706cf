/*
 * Holds a marker annotation for holder types that is kept only in source and discarded by the
 * compiler.
 */
package com.meituan.android.uitool.biz.attr.dialog.viewholder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface PxeHolderType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface AttrDialogHolder{
    }
}
