/*
 * Binds page changes of either a LazyViewPager or an XPBinderPager found for the token. For a
 * LazyViewPager, a PagerPageListener derives a swipe direction on each nonzero page offset and
 * passes it to k.b with the offset, position and mScope. It then consumes the "extend" expressions
 * unless the exit expression holds, and it reports "start" and "end" states to the callback. For
 * an XPBinderPager, an XPBinderListener is added and later removed. onDisable repeats onCreate's
 * lookup to remove whichever listener fits the view type.
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.bindingx.core.internal.AbstractEventHandler;
import com.alibaba.android.bindingx.core.internal.k;
import com.dianping.picassocommonmodules.widget.LazyViewPager;
import com.dianping.xpbinderagent.XPBinderPageListener;
import com.dianping.xpbinderagent.XPBinderPager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 容器滚动handler,用于监听容器滚动类型的vc
 */

public class ViewPagerScrollEventHandler extends AbstractEventHandler {

    /**
     * Used only when the token resolves to an XPBinderPager; onDisable removes this same instance.
     */
    private XPBinderListener xpBinderListener = null;
    /**
     * Used only when the token resolves to a LazyViewPager.
     */
    private PagerPageListener pageChangeListener = null;

    public ViewPagerScrollEventHandler(Context context, com.alibaba.android.bindingx.core.e platformManager, Object... configs) {
        super(context, platformManager,configs);
    }

    /**
     * 为LazyViewPager或xpbinder的pager注册翻页监听
     */
    @Override
    public boolean onCreate(@NonNull String token, @NonNull String targetInstanceId) {
        final String id = TextUtils.isEmpty(mAnchorInstanceId) ? mHostId : mAnchorInstanceId;
        View view = mPlatformManager.b().findViewBy(token,id);

        // LazyViewPager is tested first; a null view fails both type checks and ends in false.
        if(view != null && view instanceof LazyViewPager) {
            LazyViewPager pager = (LazyViewPager) view;
            pageChangeListener = new PagerPageListener(pager);
            pager.addOnPageChangeListener(pageChangeListener);
            com.alibaba.android.bindingx.core.d.a("addOnPageChangeListener success ");
            return true;
        } else if(view instanceof XPBinderPager) {
            xpBinderListener = new XPBinderListener();
            ((XPBinderPager)view).addPageListener(xpBinderListener);
            return true;
        }

        return false;
    }

    @Override
    public boolean onDisable(@NonNull String token, @NonNull String targetInstanceId) {
        // Must pick the same id as onCreate, or a different view could be found and its removal
        // would miss the listener.
        final String id = TextUtils.isEmpty(mAnchorInstanceId) ? mHostId : mAnchorInstanceId;
        View view = mPlatformManager.b().findViewBy(token,id);
        if(view != null && view instanceof LazyViewPager) {
            ((LazyViewPager)view).removeOnPageChangeListener(pageChangeListener);
            return true;
        } else  if(view instanceof XPBinderPager) {
            ((XPBinderPager)view).removePageListener(xpBinderListener);
            return true;
        }

        return false;
    }

    /**
     * Declares no members of its own. It is only the object passed to addPageListener and
     * removePageListener.
     */
    private class XPBinderListener implements XPBinderPageListener {
    }

    @Override
    public void onDestroy() {
        // Drops both references and clears expressions without touching any view; removal from the
        // pagers happens in onDisable.
        super.onDestroy();
        xpBinderListener = null;
        pageChangeListener = null;
        clearExpressions();
    }

    class PagerPageListener implements ViewPager.OnPageChangeListener {

        private int direction = 0;
        private int scrollState;

        private int selectedPage = 0;
        private int settledPage = 0;

        /**
         * Held weakly and not read anywhere in this class.
         */
        WeakReference<LazyViewPager> pagerRef;

        PagerPageListener(LazyViewPager pager) { pagerRef = new WeakReference<>(pager);}

        @Override
        public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
            // A zero pixel offset means the pager sits exactly on a page, so no expression is
            // evaluated.
            if(offsetPixels != 0) {
                //滚动状态变化的时候，标识当前所在的pager，方向
                if(scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Example: settled on page 4, a drag reporting position 4 moves toward page 5,
                    // so direction is 1. Position 3 means it moves toward page 3, so direction is
                    // -1.
                    if (settledPage == position) {
                        direction = 1;
                    }else {
                        direction = -1;
                    }
                } else if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                    if(settledPage == position){
                        direction = 1;
                    }else {
                        direction = -1;
                    }
                }
                //执行表达式
                try {
                    k.b(mScope,offset,direction,position,  mPlatformManager.a());
                    if(!evaluateExitExpression(mExitExpressionPair,mScope)) {
                        // Unlike the other pager handler, this one consumes expressions under
                        // "extend".
                        consumeExpression(mExpressionHoldersMap, mScope,"extend");
                    }
                } catch (Exception e) {
                    // Expression failures are printed and swallowed so they stay inside this
                    // callback.
                    e.printStackTrace();
                }
            }
            //否则仅仅从当前pager由于拖拽造成了滚动变化，未真正的播放
        }

        @Override
        public void onPageSelected(int i) {

            // Stored only; it is copied into settledPage at the next state change.
            selectedPage = i;
        }

        @Override
        public void onPageScrollStateChanged(final int i) {

            //标注当前选中的pager为预期的settle的pager
            scrollState = i;
            // Every state change snapshots the selected page as the base for the direction checks
            // above.
            settledPage = selectedPage;
            // 1 is ViewPager.SCROLL_STATE_DRAGGING and 0 is SCROLL_STATE_IDLE. Settling sends
            // nothing.
            if(i  == 1){
                fireEvent("start");
            }else if (i == 0){
                fireEvent("end");
            }
        }

    }

    /**
     * The payload carries only the state and the token as source, and it is skipped when no
     * callback is bound.
     */
    private void fireEvent(final String state){
        if (mCallback != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("state",state);
            params.put("source",mToken);
            mCallback.callback(params);
            com.alibaba.android.bindingx.core.d.a(">>>>>>>>>>>fire event:(" + state + ",)");
        }
    }

    @Override
    public void onStart (@NonNull final String sourceInstanceId, @NonNull String targetInstanceId) {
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
