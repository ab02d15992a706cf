/*
 * Reports how an EditText's text height changes while the user types; BindingModule builds it for
 * the input event type. onCreate finds the EditText through the platform's view finder and
 * attaches a HeightWatcher, which also listens to layout passes to remember the last text height.
 * On each edit the watcher compares the new text height with that remembered height and with the
 * room inside the field. Only when text grows past the space, or shrinks while space is left, does
 * it update the scope, run the input expressions and fire the callback. onDisable and onDestroy
 * remove both listeners and clear the expressions.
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

import com.alibaba.android.bindingx.core.internal.AbstractEventHandler;
import com.alibaba.android.bindingx.core.internal.k;

import java.util.HashMap;
import java.util.Map;

public class EditTextInputHandler extends AbstractEventHandler {
    EditText editText;

    HeightWatcher watcher = null;

    static {
        com.meituan.android.paladin.b.a("6198046fcf8d97ea27c928fb929fd525");
    }

    public EditTextInputHandler(Context context, com.alibaba.android.bindingx.core.e platformManager, Object... args) {
        super(context, platformManager, args);
    }

    @Override
    public boolean onCreate(@NonNull String instanceId, @NonNull String token) {
        // The anchor falls back to mHostId when mAnchorInstanceId is empty. It is passed as a
        // String extra, which BindingModule's finder reads as an anchor tag.
        String anchorId = TextUtils.isEmpty(mAnchorInstanceId) ? mHostId : mAnchorInstanceId;
        View view = mPlatformManager.b().findViewBy(instanceId, anchorId);
        // Only an EditText is accepted; any other view, or none, makes onCreate return false and
        // leaves editText and watcher null.
        if (view != null && view instanceof EditText) {
            editText = (EditText) view;
            watcher = new HeightWatcher(editText);
            editText.addTextChangedListener(watcher);
            com.alibaba.android.bindingx.core.d.a("addTextChangedListener success ");
            return true;
        } else {
            com.alibaba.android.bindingx.core.d.a("addTextChangedListener fail ");
            return false;
        }

    }

    @Override
    public boolean onDisable(@NonNull String instanceId, @NonNull String token) {
        // editText and watcher are used without null checks, so this teardown expects onCreate to
        // have succeeded; onDestroy repeats the same steps.
        editText.removeTextChangedListener(watcher);
        watcher.release();
        clearExpressions();
        return true;
    }

    @Override
    protected void onExit(@NonNull Map<String, Object> resultMap) {

    }

    @Override
    public void onStart(@NonNull String instanceId, @NonNull String token) {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editText.removeTextChangedListener(watcher);
        watcher.release();
        clearExpressions();
    }

    /**
     * Heights are converted from pixels with px2dip before sending. n receives the lines argument,
     * which afterTextChanged fills with the character count. Nothing is sent while no callback is
     * set.
     */
    private void fireEvent(String state, int dh, int h, int lines) {
        if (mCallback != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("dh", px2dip(dh));
            params.put("h", px2dip(h));
            params.put("n", lines);
            params.put("state", state);
            params.put("source", mToken);

            mCallback.callback(params);
            com.alibaba.android.bindingx.core.d.a(">>>>>>>>>>>fire event:(" + state + "," + px2dip(dh) + "," + px2dip(h) + ")");
        }
    }


    private class HeightWatcher implements TextWatcher {
        /**
         * Text layout height in pixels from the latest layout pass or handled edit; it is 0 until
         * the first layout.
         */
        int lastHeight;
        private EditText editText;
        private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        private void release() {
            editText.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }

        private HeightWatcher(final EditText view) {
            this.editText = view;
            // The listener refreshes lastHeight after every layout pass, so the first edit is
            // compared against the height the field was laid out with.
            view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //初始文本高度
                    if (view.getLayout() != null) lastHeight = view.getLayout().getHeight();
                }
            });
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (this.editText.getLayout() == null) {
                return;
            }
            final int height = this.editText.getLayout().getHeight();
            // The field's inner height minus the text height. Example: a 120 px field with
            // paddings of 10 and 10 and 110 px of text gives -10, meaning the text overflows.
            final int remainHeight = this.editText.getHeight() - this.editText.getCompoundPaddingTop() - this.editText.getCompoundPaddingBottom() - height;
            final int dh = height - lastHeight;
            lastHeight = height;
            //dh>0&&textHeight>rawHeight or dh<0&&textHeight<rawHeight
            if ((remainHeight < 0 && dh > 0) || (remainHeight > 0 && dh < 0)) {
                // Continuing the example with lastHeight 80, dh is 30, so an event fires with h
                // equal to the layout param height plus 30. A dh of 0 or a remainHeight of 0 fires
                // nothing.
                final int newHeight = editText.getLayoutParams().height + dh;
                try {
                    k.a(mScope, dh, newHeight, s.length(), mPlatformManager.a());
                    // Input expressions are consumed only while the exit expression is false, but
                    // fireEvent runs either way.
                    if (!evaluateExitExpression(mExitExpressionPair, mScope)) {
                        consumeExpression(mExpressionHoldersMap, mScope, "input");
                    }
                    fireEvent("value", dh, newHeight, s.length());
                } catch (Exception e) {
                    com.alibaba.android.bindingx.core.d.a("runtime error", e);
                }
            }
        }
    }
}
