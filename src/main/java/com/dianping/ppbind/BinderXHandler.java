/*
 * Feeds BindingX expressions from a view found by source type and anchor id. onCreate attaches a
 * page listener to a LazyViewPager, or a change-value listener to an IXpBinderShootListener view.
 * onDisable finds the view again and removes that listener, and onDestroy detaches a page listener
 * still held. Both listeners update mScope, consume the bound expressions unless the exit
 * expression holds, and report state through mCallback.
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
import com.dianping.xpbinderagent.IEventChangeValue;
import com.dianping.xpbinderagent.IXpBinderShootListener;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BinderXHandler extends AbstractEventHandler {
    /**
     * Set by onCreate when the source implements IXpBinderShootListener; onDisable hands it back
     * for removal.
     */
    private IEventChangeValue iEventChangeValue = null;
    /**
     * Set by onCreate for a LazyViewPager source; it holds the pager only weakly, for onDestroy to
     * detach.
     */
    private InnerPageChangeListener innerPageChangeListener = null;

    static {
        b.a("7cc2ea95bb0ce5fb2d0e0626db7b9820");
    }

    public BinderXHandler(Context context, e platformManager, Object... args) {
        super(context, platformManager, args);
    }

    @Override
    public void onDestroy() {
        // A page listener still on its pager is detached here; the other listener only in
        // onDisable. Call that first, because after this it is gone and cannot be removed.
        super.onDestroy();
        if (innerPageChangeListener != null) {
            LazyViewPager pager = innerPageChangeListener.viewPager.get();
            if (pager != null) {
                pager.removeOnPageChangeListener(innerPageChangeListener);
            }
        }
        iEventChangeValue = null;
        innerPageChangeListener = null;
        clearExpressions();
    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    protected void onExit(@NonNull Map<String, Object> values) {

    }

    @Override
    public boolean onCreate(@NonNull String sourceType, @NonNull String instanceId) {
        // An empty anchor instance id falls back to the host id; onDisable repeats this same
        // lookup to find the view again.
        String anchorId = TextUtils.isEmpty(this.mAnchorInstanceId) ? this.mHostId : this.mAnchorInstanceId;
        View tmpView = this.mPlatformManager.b().findViewBy(sourceType, anchorId);
        // The pager check comes first, so a view that is both a LazyViewPager and an
        // IXpBinderShootListener gets only the page listener. Any other view, or none, returns
        // false.
        if (null != tmpView && tmpView instanceof LazyViewPager) {
            LazyViewPager viewPager = (LazyViewPager) tmpView;
            this.innerPageChangeListener = new InnerPageChangeListener(viewPager);
            viewPager.addOnPageChangeListener(this.innerPageChangeListener);
            d.a("addOnPageChangeListener success ");
            return true;
        } else if (tmpView instanceof IXpBinderShootListener) {
            IXpBinderShootListener shootListener = (IXpBinderShootListener) tmpView;
            this.iEventChangeValue = new InnerListener();
            shootListener.addChangeValueListener(iEventChangeValue);
            return true;
        }
        return false;
    }

    @Override
    public void onStart(@NonNull String token, @NonNull String sourceType) {
    }

    @Override
    public boolean onDisable(@NonNull String token, @NonNull String sourceType) {
        String anchorId = TextUtils.isEmpty(this.mAnchorInstanceId) ? this.mHostId : this.mAnchorInstanceId;
        View tmpView = this.mPlatformManager.b().findViewBy(sourceType, anchorId);
        if (null != tmpView && tmpView instanceof LazyViewPager) {
            LazyViewPager viewPager = (LazyViewPager) tmpView;
            viewPager.removeOnPageChangeListener(this.innerPageChangeListener);
            return true;
        } else if (tmpView instanceof IXpBinderShootListener) {
            IXpBinderShootListener shootListener = (IXpBinderShootListener) tmpView;
            shootListener.removeChangeValueListener(this.iEventChangeValue);
            return true;
        }
        return false;
    }

    /**
     * Builds a fresh map holding the state and this handler's token under "source", then passes it
     * to mCallback. Nothing is sent when no callback is set.
     */
    private void fireEventByState(String state) {
        if (this.mCallback != null) {
            Map<String, Object> args = new HashMap<>();
            args.put("state", state);
            args.put("source", this.mToken);
            mCallback.callback(args);
            d.a(">>>>>>>>>>>fire event:(" + state + ",)");
        }
    }

    class InnerPageChangeListener implements ViewPager.OnPageChangeListener {
        WeakReference<LazyViewPager> viewPager;

        InnerPageChangeListener(LazyViewPager viewPager) {
            this.viewPager = new WeakReference<>(viewPager);
        }

        /**
         * position holds the last page from onPageSelected. preSelectedPage copies it at every
         * scroll-state change, so it holds the page the gesture began from.
         */
        private int position = 0;
        private int preSelectedPage = 0;
        /**
         * It is 1 toward the next page and -1 toward the previous one, and it keeps its last value
         * while idle.
         */
        private int direction = 0;
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Zero-pixel frames are skipped, so they neither change direction nor evaluate
            // expressions.
            if (positionOffsetPixels != 0) {
                if (this.scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    // The callback's position is the left-hand page of the two on screen. Example:
                    // starting on page 2, a swipe toward page 3 reports position 2, which equals
                    // preSelectedPage and gives 1. A swipe toward page 1 reports position 1 and
                    // gives -1.
                    if (this.preSelectedPage == position) {
                        direction = 1;
                    } else {
                        direction = -1;
                    }
                } else if (this.scrollState == ViewPager.SCROLL_STATE_SETTLING) {

                    if (this.preSelectedPage == position) {
                        direction = 1;
                    } else {
                        direction = -1;
                    }
                }
                try {
                    // Each frame passes offset, direction and page to k.b with mScope before the
                    // exit check. An exception is printed and dropped, so later frames still run.
                    k.b(mScope, positionOffset, direction, position, mPlatformManager.a());
                    if (!evaluateExitExpression(mExitExpressionPair, mScope)) {
                        consumeExpression(mExpressionHoldersMap, mScope, "extend");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            this.preSelectedPage = position;
            if (state == ViewPager.SCROLL_STATE_DRAGGING) { //手指拖动开始滑动页面
                fireEventByState("start");
            } else if (state == ViewPager.SCROLL_STATE_IDLE) { //静止
                fireEventByState("end");
            }
        }

        @Override
        public void onPageSelected(int position) {
            this.position = position;
        }
    }

    private class InnerListener implements IEventChangeValue {

        @Override
        public void putValue(Map<String, Object> scope) {
            try {
                // Incoming values overwrite same-named keys in mScope, then the same exit check
                // and "extend" consume step as the pager path runs.
                mScope.putAll(scope);
                if (!evaluateExitExpression(mExitExpressionPair, mScope)) {
                    consumeExpression(mExpressionHoldersMap, mScope, "extend");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void fireState(Map<String, Object> scope) {
            // Unlike fireEventByState, the sender's map reaches the callback as is, with no source
            // token added.
            if (mCallback != null) {
                mCallback.callback(scope);
            }
        }
    }
}
