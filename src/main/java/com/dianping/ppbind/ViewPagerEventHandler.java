/*
 * Binds page swipes of a LazyViewPager to expressions. onCreate attaches one PagerPageListener to
 * the pager found for the token. While a page moves by a nonzero pixel offset, the listener works
 * out a direction and passes offset, direction and position with mScope to k.b. It then consumes
 * the "pagechanged" expressions unless the exit expression holds. Drag start and scroll end also
 * reach the bound callback as "start" and "end" states. onDisable or onDestroy detaches the
 * listener and clears expressions.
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

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 容器滚动handler,用于监听容器滚动类型的vc
 */

public class ViewPagerEventHandler extends AbstractEventHandler {

    /**
     * Holds the listener attached by onCreate so that onDisable and onDestroy can remove the same
     * instance. Either of them sets it back to null.
     */
    PagerPageListener pageListener;

    public ViewPagerEventHandler(Context context, com.alibaba.android.bindingx.core.e platformManager, Object... configs) {
        super(context, platformManager,configs);
    }

    /**
     * 为LazyViewPager注册翻页监听
     */
    @Override
    public boolean onCreate(@NonNull final String token, @NonNull String targetInstanceId) {

        final String id = TextUtils.isEmpty(mAnchorInstanceId) ? mHostId : mAnchorInstanceId;
        View scrollContainer = mPlatformManager.b().findViewBy(token,id);

        // Any view other than a LazyViewPager, including null, makes the bind fail and leaves
        // pageListener as it was.
        if(scrollContainer != null && scrollContainer instanceof LazyViewPager){
            LazyViewPager pager = (LazyViewPager) scrollContainer;
            pageListener = new PagerPageListener(pager);
            pager.addOnPageChangeListener(pageListener);
            com.alibaba.android.bindingx.core.d.a("addOnPageChangeListener success ");
        } else {
            com.alibaba.android.bindingx.core.d.a("addOnPageChangeListener fail ");
            return false;
        }

        return true;
    }

    @Override
    public boolean onDisable(@NonNull final String token, @NonNull String targetInstanceId) {

        final String id = TextUtils.isEmpty(mAnchorInstanceId) ? mHostId : mAnchorInstanceId;
        View scrollContainer = mPlatformManager.b().findViewBy(token,id);

        // Uses the same id choice as onCreate so that it finds the pager the listener was added
        // to.
        if(scrollContainer != null && scrollContainer instanceof LazyViewPager) {
            ((LazyViewPager)scrollContainer).removeOnPageChangeListener(pageListener);
            pageListener = null;
            clearExpressions();
            com.alibaba.android.bindingx.core.d.a("addOnPageChangeListener success ");
        } else {
            com.alibaba.android.bindingx.core.d.a("addOnPageChangeListener fail ");
            return false;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        if (pageListener != null) {
            // The pager is held only weakly; if it has already been collected, there is nothing to
            // detach.
            LazyViewPager pager = pageListener.pagerRef.get();
            if (pager != null) {
                pager.removeOnPageChangeListener(pageListener);
            }
        }
        pageListener = null;
        clearExpressions();
        super.onDestroy();
    }

    class PagerPageListener implements ViewPager.OnPageChangeListener {

        /**
         * A weak reference, so the listener does not keep the pager alive. Only onDestroy reads
         * it.
         */
        WeakReference<LazyViewPager> pagerRef;

        private int selectedPage = 0;
        private int settledPage = 0;
        private int direction = 0;
        private int scrollState;

        PagerPageListener(LazyViewPager pager) {
            pagerRef = new WeakReference<>(pager);
        }

        @Override
        public void onPageScrolled(final int position, final float offset, final int offsetPixels) {

            // offsetPixels of 0 means the pager rests exactly on a page, so no expression runs.
            if(offsetPixels != 0) {

                //滚动状态变化的时候，标识当前所在的pager，方向
                if(scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Example: settled on page 2, a drag toward page 3 reports position 2 and
                    // gives direction 1. A drag toward page 1 reports position 1 and gives -1.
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
                        consumeExpression(mExpressionHoldersMap, mScope,"pagechanged");
                    }
                } catch (Exception e) {
                    // A failing expression is printed and swallowed, so it never escapes into the
                    // pager's callback.
                    e.printStackTrace();
                }
               }
                //否则仅仅从当前pager由于拖拽造成了滚动变化，未真正的播放
        }

        @Override
        public void onPageSelected(int i) {
            // Only recorded here; it becomes settledPage at the next scroll state change.
            selectedPage = i;
        }

        @Override
        public void onPageScrollStateChanged(final int i) {
            //标注当前选中的pager为预期的settle的pager
            scrollState = i;
            // Takes a snapshot of the selected page at each state change, and the direction tests
            // in onPageScrolled compare positions against it.
            settledPage = selectedPage;
            // 1 is ViewPager.SCROLL_STATE_DRAGGING and 0 is SCROLL_STATE_IDLE. SETTLING (2) sends
            // no event.
            if(i  == 1){
                fireEvent("start");
            }else if (i == 0){
                fireEvent("end");
            }
        }

    }

    /**
     * Sends only the state and the token as source, with no position values. Nothing happens when
     * no callback is bound.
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
