/*
 * Reports the horizontal paging progress of a bound LazyViewPager to the binding expressions.
 * onCreate finds the pager by token and adds an InnerPageChangeListener. While the page is
 * scrolled off its rest position, the listener works out a direction from the page index it was on
 * when the scroll state last changed. It then fills mScope and runs the "pagechanged" expressions.
 * A "start" event fires when dragging begins and an "end" event fires when scrolling goes idle;
 * onDisable and onDestroy remove the listener and clear the expressions.
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.bindingx.core.d;
import com.alibaba.android.bindingx.core.e;
import com.alibaba.android.bindingx.core.internal.AbstractEventHandler;
import com.alibaba.android.bindingx.core.internal.k;
import com.dianping.picassocommonmodules.widget.LazyViewPager;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BinderPageChangeHandler extends AbstractEventHandler{
    /**
     * Null until onCreate finds a pager, and reset to null by onDisable and onDestroy.
     */
    InnerPageChangeListener innerPageChangeListener;

    static {
        b.a("5f1e7e53d28f71858502cf270803f4d6");
    }

    public BinderPageChangeHandler(Context context, e dxConfig, Object... args) {
        super(context, dxConfig, args);
    }


    @Override
    public boolean onCreate(@NonNull String token, @NonNull String eventType) {
        // The anchor instance id is used when set; otherwise the host id scopes the view lookup.
        String id = TextUtils.isEmpty(this.mAnchorInstanceId) ? this.mHostId : this.mAnchorInstanceId;
        View view = this.mPlatformManager.b().findViewBy(token, id);
        // Any other view type, or no view at all, returns false and attaches nothing.
        if(view != null && view instanceof LazyViewPager){
            LazyViewPager pager = (LazyViewPager)view;
            innerPageChangeListener = new InnerPageChangeListener(pager);
            pager.addOnPageChangeListener(innerPageChangeListener);
            d.a("addOnPageChangeListener success ");
            return true;
        }else{
            d.a("addOnPageChangeListener fail ");
            return false;
        }
    }

    @Override
    public boolean onDisable(@NonNull String token, @NonNull String eventType) {
        // The pager is looked up again rather than taken from the listener, so if the lookup fails
        // this returns false and leaves the listener attached.
        String id = TextUtils.isEmpty(this.mAnchorInstanceId) ? this.mHostId : this.mAnchorInstanceId;
        View view = this.mPlatformManager.b().findViewBy(token, id);
        if(view != null && view instanceof LazyViewPager){
            LazyViewPager pager = (LazyViewPager)view;
            pager.removeOnPageChangeListener(innerPageChangeListener);
            innerPageChangeListener = null;
            this.clearExpressions();
            d.a("addOnPageChangeListener success ");
            return true;
        }else{
            d.a("addOnPageChangeListener fail ");
            return false;
        }
    }

    @Override
    public void onStart(@NonNull String token, @NonNull String eventType) {
    }

    @Override
    public void onDestroy() {
        if (innerPageChangeListener != null) {
            // Uses the weak reference instead of a lookup, and skips removal if the pager has
            // already been collected.
            LazyViewPager pager = innerPageChangeListener.viewPager.get();
            if (pager != null) {
                pager.removeOnPageChangeListener(innerPageChangeListener);
            }
        }
        innerPageChangeListener = null;
        this.clearExpressions();
        super.onDestroy();
    }

    class InnerPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Weak, so the listener does not keep the pager alive after it leaves the view tree.
         */
        WeakReference<LazyViewPager> viewPager;
        /**
         * Last page index reported by onPageSelected.
         */
        private int position = 0;
        /**
         * Value of position copied at the latest scroll-state change; onPageScrolled compares the
         * scrolled page index against it.
         */
        private int preSelectedPage = 0;
        private int direction = 0;
        /**
         * Last state passed to onPageScrollStateChanged; it decides whether direction is
         * recomputed.
         */
        private int scrollState;
        InnerPageChangeListener(LazyViewPager viewPager) {
            this.viewPager = new WeakReference<>(viewPager);
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            // The third argument is the offset in pixels, so frames where the page rests exactly
            // aligned are skipped.
            if(i1 != 0) {
                //only triggered when scrolling
                if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    // ViewPager reports the left page of the pair in view: dragging from page 2
                    // toward 3 gives i = 2, equal to preSelectedPage, so direction is 1; dragging
                    // toward 1 gives i = 1 and direction -1.
                    if (preSelectedPage == i) {
                        direction = 1;
                    } else {
                        direction = -1;
                    }
                } else if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {//手指抬起
                    if (preSelectedPage == i) {
                        direction = 1;
                    } else {
                        direction = -1;
                    }
                }
                try {
                    // k.b fills mScope with the offset fraction v, the direction and the page
                    // index i before the expressions are evaluated.
                    k.b(mScope, v, direction, i, mPlatformManager.a());
                    if (!evaluateExitExpression(mExitExpressionPair, mScope)) {
                        consumeExpression(mExpressionHoldersMap, mScope,"pagechanged");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageSelected(int i) {
            position = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            scrollState = i;
            // Captured at every state change, so it holds the page that was selected as the drag
            // or settle began.
            preSelectedPage = position;//变化前的页面位置
            // Only dragging and idle fire events; settling updates state without notifying.
            if (i == ViewPager.SCROLL_STATE_DRAGGING) {
                fireEventByState("start");
            } else if (i == ViewPager.SCROLL_STATE_IDLE) {
                fireEventByState("end");
            }
        }

    }

    /**
     * The event carries only the state and the token as source; it is skipped when no callback is
     * set.
     */
    private void fireEventByState(String state) {
        if (mCallback != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("state", state);
            params.put("source", mToken);
            mCallback.callback(params);
            d.a(">>>>>>>>>>>fire event:("+state+",)");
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
