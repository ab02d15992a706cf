/*
 * Red-box handler for the React Native dev support manager that reports nothing and only restyles
 * the existing red-box dialog. Each call to isReportEnabled reaches into the manager's dialog by
 * reflection, paints the dismiss button blue, and returns false. handleRedbox and reportRedbox are
 * empty.
 */
package com.meituan.doraemon.sdk.container.mrn.handler;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.facebook.react.devsupport.DevSupportManagerImpl;
import com.facebook.react.devsupport.RedBoxHandler;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.devsupport.interfaces.StackFrame;
import com.meituan.android.paladin.PaladinResources;

import java.lang.reflect.Field;

/**
 * 功能定制 Red Box View
 */
public class MCRedBoxHandler implements RedBoxHandler {

    /**
     * The reflected field is declared on DevSupportManagerImpl, so any other manager type makes
     * the field read throw. That exception is caught, and the styling is skipped.
     */
    private final DevSupportManager supportManager;

    static {
        PaladinResources.record("45c5c9d594755b892fe3672ded70e2bd");
    }

    public MCRedBoxHandler(DevSupportManager supportManager) {
        this.supportManager = supportManager;
    }

    @Override
    public boolean isReportEnabled() {
        try {
            // 改变dismiss按钮颜色
            Field dialogField = DevSupportManagerImpl.class.getDeclaredField("mRedBoxDialog");
            dialogField.setAccessible(true);
            // Before the dialog exists this value is null, so the next line throws
            // NullPointerException, which the catch below also absorbs.
            Dialog dialog = (Dialog) dialogField.get(supportManager);
            ViewGroup main = (ViewGroup) dialog.getWindow().getDecorView();
            // A failed lookup returns null and leaves the dialog unchanged.
            View dismiss = main.findViewById(R.id.rn_redbox_dismiss_button);
            if (dismiss != null) {
                dismiss.setBackgroundColor(Color.BLUE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returns false whether or not the restyling succeeded, so reporting stays disabled.
        return false;
    }

    /**
     * Both callbacks are left empty, so red boxes are neither handled nor reported by this class.
     */
    @Override
    public void handleRedbox(String title, StackFrame[] stack, RedBoxHandler.ErrorType errorType) {
    }

    @Override
    public void reportRedbox(Context context, String title, StackFrame[] stack,
                             String queryMessage, RedBoxHandler.ReportCompletedListener reportCompletedListener) {
    }
}
