/*
 * Tracks how the text height of a bound EditText changes as the user types and feeds that change
 * into the binding expressions. onCreate finds the view by token and attaches an InnerTextWatcher,
 * whose constructor also starts recording the text layout height on each global layout. After each
 * edit, the watcher compares the new layout height with the last one and with the space inside the
 * view. Only when text overflows while growing, or leaves room while shrinking, does it fill
 * mScope, run the "input" expressions and fire a "value" event. onDisable and onDestroy detach
 * both listeners and clear the expressions.
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.alibaba.android.bindingx.core.d;
import com.alibaba.android.bindingx.core.e;
import com.alibaba.android.bindingx.core.internal.AbstractEventHandler;
import com.alibaba.android.bindingx.core.internal.k;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

public class BinderInputHandler extends AbstractEventHandler {
    /**
     * Set only by a successful onCreate; onDisable and onDestroy read its layoutListener.
     */
    InnerTextWatcher textWatcher = null;
    /**
     * The bound view; null until onCreate finds an EditText, so onDisable and onDestroy require
     * that prior success.
     */
    EditText editText;

    static {
        b.a("6198046fcf8d97ea27c928fb929fd525");
    }

    public BinderInputHandler(Context context, e dxConfig, Object... args) {
        super(context, dxConfig, args);
    }


    @Override
    public boolean onCreate(@NonNull String token, @NonNull String eventType) {
        // The anchor instance id is used when set; otherwise the host id scopes the view lookup.
        String id = TextUtils.isEmpty(this.mAnchorInstanceId) ? this.mHostId : this.mAnchorInstanceId;
        View view = this.mPlatformManager.b().findViewBy(token, id);
        // Any other view type, or no view at all, returns false and attaches nothing.
        if(view != null && view instanceof EditText){
            editText = (EditText)view;
            // Constructing the watcher already registers its layout listener, so height tracking
            // starts here.
            textWatcher = new InnerTextWatcher(editText);
            editText.addTextChangedListener(textWatcher);
            d.a("addTextChangedListener success ");
            return true;
        }else{
            d.a("addTextChangedListener fail ");
            return false;
        }
    }

    @Override
    public boolean onDisable(@NonNull String token, @NonNull String eventType) {
        editText.removeTextChangedListener(textWatcher);
        // The layout listener is registered separately in the InnerTextWatcher constructor, so it
        // needs its own removal.
        editText.getViewTreeObserver().removeGlobalOnLayoutListener(textWatcher.layoutListener);
        this.clearExpressions();
        return true;
    }

    @Override
    public void onStart(@NonNull String token, @NonNull String eventType) {
    }

    @Override
    public void onDestroy() {
        // Performs the same detach and clear as onDisable after the superclass teardown.
        super.onDestroy();
        editText.removeTextChangedListener(textWatcher);
        editText.getViewTreeObserver().removeGlobalOnLayoutListener(textWatcher.layoutListener);
        this.clearExpressions();
    }


    /**
     * Holds the last known text layout height and updates it both on global layout and after each
     * edit, so heightDelta compares consecutive measurements.
     */
    private class InnerTextWatcher implements TextWatcher{
        private EditText editText;
        /**
         * Text layout height in pixels at the last layout pass or edit; starts at 0 until the
         * first layout.
         */
        int lastHeight;
        ViewTreeObserver.OnGlobalLayoutListener layoutListener;
        private InnerTextWatcher(EditText editText) {
            this.editText = editText;
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The layout can be null before the view is first measured; the old height is
                    // kept then.
                    if(editText.getLayout()!=null) {
                        lastHeight = editText.getLayout().getHeight();
                    }
                }
            };
            this.editText.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Without a layout there is no height to compare, so the edit is ignored and
            // lastHeight stays unchanged.
            if (editText.getLayout() == null) {
                return;
            }
            int nowHeight = editText.getLayout().getHeight();
            // Space inside the view minus the text height: negative means the text overflows,
            // positive means spare room.
            int delta = editText.getHeight()-editText.getCompoundPaddingTop()-editText.getCompoundPaddingBottom()-nowHeight;
            // Example: view height 200, paddings 10 and 10, and text height 190 give delta
            // 200-20-190 = -10; with lastHeight 160, heightDelta is 30, so the growth branch runs.
            int heightDelta = nowHeight-lastHeight;
            // Updated before the check so that every edit is measured against the previous one,
            // even when no event fires.
            lastHeight = nowHeight;
            // text grows beyond the visible area, or shrinks while there is spare space
            if ((delta<0&&heightDelta>0) || (delta>0&&heightDelta<0)) {
                // The new height is the current layout-params height plus the change, e.g. 160+30
                // = 190.
                int trueHeight = editText.getLayoutParams().height+heightDelta;
                try{
                    // k.a fills mScope from the height change, the new height and the text length,
                    // so the expressions evaluated next can read them.
                    k.a(mScope, heightDelta,trueHeight, s.length(), mPlatformManager.a());
                    // The "input" expressions run only while the exit expression is false; the
                    // event below fires either way.
                    if (!evaluateExitExpression(mExitExpressionPair, mScope)) {
                        consumeExpression(mExpressionHoldersMap, mScope,"input");
                    }
                    fireEventByState("value", heightDelta, trueHeight, s.length());
                } catch (Exception e) {
                    d.a("runtime error", e);
                }
            }
        }
    }

    /**
     * Sends the state, dh and h converted by px2dip, the character count n, and the token as
     * source; it does nothing when no callback is set.
     */
    private void fireEventByState(String state, int dy, int cumulativeDy , int n) {
        if (mCallback != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("dh", px2dip(dy));
            params.put("h", px2dip(cumulativeDy));
            params.put("n", n);
            params.put("state", state);
            params.put("source", mToken);
            mCallback.callback(params);
            d.a(">>>>>>>>>>>fire event:("+state+","+px2dip(dy)+","+px2dip(cumulativeDy)+")");
        }
    }

    @Override
    protected void onExit(@NonNull Map<String, Object> outPut) {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }
}
