/*
 * Applies bound expression results directly to views, without listening to any gesture. Its
 * lifecycle methods do no view work: onCreate always succeeds and onDisable always reports false.
 * onBindExpression rejects a null or empty description list and binds through the superclass. For
 * each description, it reads the target element, property, value and attached id, converts
 * non-text values to double, and passes them to every registered custom update handler. When the
 * view is found, it also updates it synchronously on the UI thread. Finally, if the exit
 * expression is false, it runs the "update" expressions.
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.android.bindingx.core.a;
import com.alibaba.android.bindingx.core.d;
import com.alibaba.android.bindingx.core.e;
import com.alibaba.android.bindingx.core.internal.AbstractEventHandler;
import com.alibaba.android.bindingx.core.internal.i;
import com.alibaba.android.bindingx.core.internal.s;
import com.dianping.ppbind.internal.PropertyEnum;
import com.meituan.android.paladin.b;

import java.util.List;
import java.util.Map;

public class BinderRefreshHandler extends AbstractEventHandler {
    static {
        b.a("b90b1bc48d0a7d58706b9d5aedaf3e3d");
    }

    public BinderRefreshHandler(Context context, e dxConfig, Object... args) {
        super(context, dxConfig, args);
    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public boolean onCreate(@NonNull String token, @NonNull String eventType) {
        // Returns true without looking up a view, so creating this binding never fails.
        return true;
    }

    @Override
    public boolean onDisable(@NonNull String token, @NonNull String eventType) {
        return false;
    }

    @Override
    public void onStart(@NonNull String token, @NonNull String eventType) {

    }

    @Override
    public void onBindExpression(
            @NonNull String origin,
            @Nullable Map<String, Object> config,
            @Nullable i expressionPair,
            @NonNull List<Map<String, Object>> eventDescArray,
            @Nullable a.a_2 outputCallback) {
        // Null and empty lists return before the superclass call, so nothing is bound for them.
        if (eventDescArray == null) {
            d.c("expression args is null");
            return;
        }
        if (eventDescArray.isEmpty()) {
            d.c("no expression need consumed");
            return;
        }

        super.onBindExpression(
                origin, config, expressionPair, eventDescArray, outputCallback);

        try {
            for (Map<String, Object> eventDesc : eventDescArray) {
                String element = s.a(eventDesc, "element");
                String property = s.a(eventDesc, "property");
                Object value = s.a(eventDesc, "value");
                String attachedVCId = s.a(eventDesc, "attachedVCId");
                // A description with no value is skipped entirely, including custom handlers.
                if (value == null) {
                    d.c("failed to execute expression,expression result is null");
                    continue;
                }
                try{
                    if(!PropertyEnum.text.name.equals(property)) {
                        // Example: "1.5" becomes 1.5; a non-String value throws ClassCastException
                        // and an unparsable one NumberFormatException, and both leave value
                        // unchanged.
                        value = Double.parseDouble((String)value);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                View target;
                // 自定义更新
                List<com.alibaba.android.bindingx.core.b.a> updateHandlers = com.alibaba.android.bindingx.core.b.a().b();
                target = this.mPlatformManager.b().findViewBy(element, attachedVCId);
                // Custom handlers run even when the lookup found no view, receiving target as
                // null.
                for (com.alibaba.android.bindingx.core.b.a updateTarget : updateHandlers) {
                    updateTarget.updateView(target, property, // 特定属性更新
                            value, this.mPlatformManager.a(), null,
                            element, mHostId);
                }
                // Without a view, only the default update is skipped; the loop moves on to the
                // next description.
                if (null == target) {
                    d.c("failed to execute update value,target view not found.[ref:" + element + "]");
                    continue;
                }

                // The default update runs after all custom handlers for the same property and
                // value.
                this.mPlatformManager.c().synchronouslyUpdateViewOnUIThread(target, property, value, this.mPlatformManager.a(), null, element, this.mHostId);
            }
            // Runs once after all descriptions have been applied, and only while the exit
            // expression is false.
            if (!evaluateExitExpression(mExitExpressionPair, mScope)) {
                consumeExpression(mExpressionHoldersMap, mScope,"update");
            }
        } catch (Exception e) {
            // Any exception ends the whole pass, so later descriptions and the "update"
            // expressions are not applied.
            d.a("runtime error", e);
        }
    }

    @Override
    protected void onExit(@NonNull Map<String, Object> outPut) {

    }
}
