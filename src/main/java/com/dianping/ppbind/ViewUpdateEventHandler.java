/*
 * Applies bound property values to views when expressions are bound, instead of waiting for an
 * input event. Each entry names an element, a property, a value and an attachedVCId. Values are
 * turned into numbers except for the text property, then handed to every registered update
 * listener. Found views are updated through synchronouslyUpdateViewOnUIThread. After the loop, the
 * "update" expressions are consumed unless the exit expression holds.
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.android.bindingx.core.internal.AbstractEventHandler;
import com.alibaba.android.bindingx.core.internal.i;
import com.alibaba.android.bindingx.core.internal.s;
import com.dianping.ppbind.internal.PropertyEnum;

import java.util.List;
import java.util.Map;

/**
 * 用于更新所有vc属性值 x/y/width/height/backgroundColor/rotate...
 */

public class ViewUpdateEventHandler extends AbstractEventHandler {

    public ViewUpdateEventHandler(Context context, com.alibaba.android.bindingx.core.e platformManager, Object... configs) {
        super(context, platformManager,configs);
    }

    @Override
    public boolean onCreate(@NonNull String token, @NonNull String targetInstanceId) {
        // There is nothing to attach, so it always reports success.
        return true;
    }

    @Override
    public boolean onDisable(@NonNull String token, @NonNull String targetInstanceId) {
        // Always false, since onCreate registered nothing to undo.
        return false;
    }

    @Override
    public void onBindExpression(@NonNull String eventType, @Nullable Map<String, Object> config, @Nullable i scope, @NonNull List<Map<String, Object>> bindingExpressions, @Nullable com.alibaba.android.bindingx.core.a.a callback) {

        // Null and empty lists return before the superclass sees them, so nothing is bound for
        // them.
        if (null == bindingExpressions) {
            com.alibaba.android.bindingx.core.d.c("expression args is null");
            return;
        }

        if(bindingExpressions.isEmpty()){
            com.alibaba.android.bindingx.core.d.c("no expression need consumed");
            return;
        }

        super.onBindExpression(eventType, config, scope, bindingExpressions,callback);

        try {

            for (Map<String, Object> bindingExpression : bindingExpressions) {

                String viewRef = s.a(bindingExpression, "element");
                String viewProperty = s.a(bindingExpression, "property");
                String exp = s.a(bindingExpression, "value");
                String attachedVCId = s.a(bindingExpression, "attachedVCId");

                if (null == exp) {
                    com.alibaba.android.bindingx.core.d.c("failed to execute expression,expression result is null");
                    continue;
                }
                // The raw string is kept when the property is text, or when parsing fails. For
                // example, "12.5" becomes the Double 12.5, while "abc" stays a String after the
                // parse error is printed.
                Object value = exp;
                try {
                    if(!PropertyEnum.text.name.equals(viewProperty)) {
                        value = Double.parseDouble(exp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every entry of this list is called even when targetView is null, and this
                // happens before the null check below.
                List<com.alibaba.android.bindingx.core.b.a> listener = com.alibaba.android.bindingx.core.b.a().b();
                //targetview
                View targetView = mPlatformManager.b().findViewBy(viewRef,attachedVCId);
                for(com.alibaba.android.bindingx.core.b.a updateListener:listener) {
                    updateListener.a(targetView, viewProperty, value, mPlatformManager.a(), null, viewRef,mHostId);
                }
                // A missing view skips only the direct update of this entry; the rest of the list
                // still runs.
                if (targetView == null) {
                    com.alibaba.android.bindingx.core.d.c("failed to execute update value,target view not found.[ref:" + viewRef + "]");
                    continue;
                }
                mPlatformManager.c()
                        .synchronouslyUpdateViewOnUIThread(targetView, viewProperty, value, mPlatformManager.a(), null, viewRef,mHostId);
            }

            // Checked once after all entries, using mScope and not the scope argument.
            if(!evaluateExitExpression(mExitExpressionPair,mScope)) {
                consumeExpression(mExpressionHoldersMap, mScope, "update");
            }
        } catch (Exception e) {
            // Any exception thrown in the loop ends the remaining entries, and the final
            // consumeExpression step is skipped too.
            com.alibaba.android.bindingx.core.d.a("runtime error", e);
        }
    }

    @Override
    public void onStart(@NonNull String token, @NonNull String targetInstanceId) {

    }

    @Override
    protected void onExit(@NonNull final Map<String, Object> params) {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

}
