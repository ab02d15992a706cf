/*
 * Turns scrolling of a view, or of its enclosing container, into binding scroll events. onCreate
 * looks up the target view and a container for the token, picks one of three listener kinds by
 * type, and keeps it in a field. onDisable repeats the same lookup and type checks to remove that
 * same listener, so the two methods must stay in step. Each listener turns raw positions into
 * absolute offsets and deltas for handleScrollEvent, adding turn or endScroll events where its
 * source allows it. onDestroy only drops the stored listeners and clears expressions.
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dianping.picasso.view.scroller.CustomizedScrollView;
import com.dianping.xpbinderagent.XPBinderScrollable;

import java.util.HashMap;
import java.util.Map;

/**
 * 容器滚动handler,用于监听容器滚动类型的vc
 */

public class ScrollEventHandler extends com.alibaba.android.bindingx.core.internal.a {

    /**
     * Set by onCreate on the XPBinder path and on the self-scroll path; onDisable removes this
     * exact instance, so it must not be replaced between the two calls.
     */
    private ViewTreeScrollListener viewTreeListener = null;
    private NestedScrollView.OnScrollChangeListener scrollChangeListener = null;
    private RecyclerScrollListener recyclerListener = null;

    public ScrollEventHandler(Context context, com.alibaba.android.bindingx.core.e platformManager, Object... configs) {
        super(context, platformManager, configs);
    }

    /**
     * 为目标视图或其滚动容器注册滚动监听
     */
    @Override
    public boolean onCreate(@NonNull String token, @NonNull String targetInstanceId) {
        // The anchor instance id wins, and the host id is used only when the anchor id is null or
        // empty. onDisable makes the same choice so that both methods find the same views.
        final String id = TextUtils.isEmpty(mAnchorInstanceId) ? mHostId : mAnchorInstanceId;
        View view = mPlatformManager.b().findViewBy(token,id);

        // The overload with true supplies the view treated as the scroll container below. It may
        // be null even when view is not.
        View scrollContainer = mPlatformManager.b().findViewBy(token,true,id);

        // Without the target view nothing is observed, even if a container was found.
        if(view == null)
            return false;

        if(scrollContainer != null) {
            if(scrollContainer instanceof CustomizedScrollView) {
                //vc与picasso容器的关系
                scrollChangeListener = new NestedScrollListener();
                ((CustomizedScrollView) scrollContainer).addScrollChangeListener(scrollChangeListener);
                return true;
            } else  if(view instanceof XPBinderScrollable) {
                //vc与xpbinder滚动容器的关系
                ViewTreeObserver viewTreeObserver = scrollContainer.getViewTreeObserver();
                // The observer comes from the container, but the listener reads positions from
                // view through XPBinderScrollable. The container's scroll callbacks only trigger
                // that read. A dead observer would throw if used, hence the isAlive check.
                if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                    this.viewTreeListener = new ViewTreeScrollListener(view);
                    viewTreeObserver.addOnScrollChangedListener(this.viewTreeListener);
                    return true;
                } else {
                    return false;
                }
            } else {
                //vc与picasso的recyclerview容器的关系
                if(scrollContainer instanceof RecyclerView) {
                    // The RecyclerView path keeps its own running totals, since RecyclerView
                    // reports only deltas.
                    recyclerListener = new RecyclerScrollListener();
                    ((RecyclerView) scrollContainer).addOnScrollListener(recyclerListener);
                    return true;
                }
            }
        }
        //最后直接检测自身的滚动
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // Reached when there is no container, or when it matched none of the cases above. The
        // view's own observer is used, and positions come from getScrollX and getScrollY.
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            this.viewTreeListener = new ViewTreeScrollListener(view);
            viewTreeObserver.addOnScrollChangedListener(this.viewTreeListener);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Remembers the last absolute position and the y position at the last vertical direction
     * change. Each event can then carry both the delta since the previous callback and the travel
     * since the last turn.
     */
    private class ViewTreeScrollListener implements ViewTreeObserver.OnScrollChangedListener{

        private View view;

        private int lastScrollX=0;
        private int lastScrollY=0;
        /**
         * Only turnScrollY is reset on a turn; turnScrollX stays 0, so tx always equals the
         * absolute x offset.
         */
        private int turnScrollX=0;
        private int turnScrollY=0;

        private int lastDx = 0 ;
        private int lastDy = 0 ;

        ViewTreeScrollListener (View view) {
            this.view = view;
        }

        @Override
        public void onScrollChanged() {
            int scrollX,scrollY;
            if(view instanceof XPBinderScrollable) {
                scrollX   = ((XPBinderScrollable)view).getXPBinderScrollX();
                scrollY  = ((XPBinderScrollable)view).getXPBinderScrollY();
            } else {
                scrollX = view.getScrollX();
                scrollY = view.getScrollY();
            }
            // The tree observer fires for any scroll in the tree, so callbacks that leave this
            // view's position unchanged are dropped here.
            if(scrollX != lastScrollX || scrollY != lastScrollY) {
                int dx = scrollX - lastScrollX;
                int dy = scrollY - lastScrollY;

                lastScrollX = scrollX;
                lastScrollY = scrollY;

                if(dx == 0 && dy == 0) {
                    return;
                }

                boolean isTurning = false;

                // Example: from rest, a scroll to y=30 gives dy=30 against lastDy=0, so it is a
                // turn and turnScrollY=30, ty=0. A move to y=50 keeps the direction, so ty=20. A
                // move back to y=40 is a turn again, so turnScrollY=40, ty=0.
                if (!isSameDirection(dy, lastDy)) {
                    isTurning = true;
                    turnScrollY = lastScrollY;
                }

                int tx = lastScrollX - turnScrollX;
                int ty = lastScrollY - turnScrollY;

                lastDx = dx;
                lastDy = dy;

                if(isTurning){
                    // On a turn, a separate "turn" state event goes out before the regular scroll
                    // event for the same step.
                    ScrollEventHandler.super.fireEventByState("turn",lastScrollX, lastScrollY, dx, dy, tx, ty);
                }
                ScrollEventHandler.super.handleScrollEvent(lastScrollX, lastScrollY, dx, dy, tx, ty);
            }
        }

        /**
         * Zero counts as neither direction, so the first movement after rest, or a purely
         * horizontal step, counts as a turn.
         */
        private boolean isSameDirection(int i, int j) {
            return (i > 0 && j > 0) || ((i < 0 && j < 0));
        }
    }

    /**
     * CustomizedScrollView reports old and new positions directly. The deltas come straight from
     * them, and the turn offsets are always 0.
     */
    class NestedScrollListener implements NestedScrollView.OnScrollChangeListener {

        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            ScrollEventHandler.super.handleScrollEvent(scrollX, scrollY, scrollX - oldScrollX, scrollY - oldScrollY,0, 0);
        }
    }

    class RecyclerScrollListener extends RecyclerView.OnScrollListener {
        int totalX = 0;
        int totalY = 0;
        int lastDx = 0;
        int lastDy = 0;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // 0 is RecyclerView.SCROLL_STATE_IDLE. When scrolling stops, an endScroll event
            // repeats the running totals and the last delta.
            if(newState == 0){
                ScrollEventHandler.this.fireEndScroll(totalX,totalY,lastDx,lastDy,0,0);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            lastDx = dx;
            lastDy = dy;

            totalX += dx;
            totalY += dy;

            // Totals never go below 0. For example, dy=50 then dy=-80 sums to -30, which is
            // clamped to 0.
            if(totalX <= 0) {
                totalX = 0;
            }
            if (totalY <= 0) {
                totalY = 0;
            }
            // canScrollVertically(-1) is false at the top of the list, so totalY is forced to 0
            // there whatever the summed deltas say.
            if(!recyclerView.canScrollVertically(-1)) {
                totalY = 0;
            }

            ScrollEventHandler.super.handleScrollEvent(totalX,totalY,dx,dy,0,0);
        }
    }

    /**
     * Builds the endScroll payload. Each pixel value passes through nativeToWeb, and the turn
     * offsets go out under the tdx and tdy keys. Nothing is sent when no callback is bound.
     */
    private void fireEndScroll(int x , int y , int dx , int dy, int tx,int ty){
        if (mCallback != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("state","endScroll");
            double xDouble = mPlatformManager.a().nativeToWeb(x);
            double yDouble = mPlatformManager.a().nativeToWeb(y);
            params.put("x", xDouble);
            params.put("y", yDouble);
            double dxDouble = mPlatformManager.a().nativeToWeb(dx);
            double dyDouble = mPlatformManager.a().nativeToWeb(dy);
            params.put("dx", dxDouble);
            params.put("dy", dyDouble);
            double tdxDouble = mPlatformManager.a().nativeToWeb(tx);
            double tdyDouble = mPlatformManager.a().nativeToWeb(ty);
            params.put("tdx", tdxDouble);
            params.put("tdy", tdyDouble);
            params.put("source",mToken);
            mCallback.callback(params);
            com.alibaba.android.bindingx.core.d.a(">>>>>>>>>>>fire event:( endScroll,"
                    + xDouble + "," + yDouble + ","
                    + dxDouble + "," + dyDouble + ","
                    + tdxDouble + "," + tdyDouble
                    + ")");
        }
    }

    /**
     * Repeats onCreate's lookup and branch order so that it reaches the listener that onCreate
     * attached. A missing view returns false before anything is removed.
     */
    @Override
    public boolean onDisable(@NonNull String token, @NonNull String targetInstanceId) {
        super.onDisable(token, targetInstanceId);
        final String id = TextUtils.isEmpty(mAnchorInstanceId) ? mHostId : mAnchorInstanceId;
        View view = mPlatformManager.b().findViewBy(token,id);

        View scrollContainer = mPlatformManager.b().findViewBy(token,true,id);

        if(view == null)
            return false;

        if(scrollContainer != null) {
            if(scrollContainer instanceof CustomizedScrollView){
                ((CustomizedScrollView) scrollContainer).removeScrollChangeListener(scrollChangeListener);
                return true;
            } else {
                // After the RecyclerView listener is removed, control falls through to the view's
                // own observer below, and that step decides the return value.
                if(scrollContainer instanceof RecyclerView) {
                    ((RecyclerView) scrollContainer).removeOnScrollListener(recyclerListener);
                } else if (view instanceof XPBinderScrollable) {
                    ViewTreeObserver viewTreeObserver = scrollContainer.getViewTreeObserver();
                    if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                        viewTreeObserver.removeOnScrollChangedListener(this.viewTreeListener);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnScrollChangedListener(this.viewTreeListener);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Only drops the listener references. Detaching from views happens in onDisable.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null != this.viewTreeListener) {
            this.viewTreeListener = null;
        }
        if(null != this.scrollChangeListener) {
            this.scrollChangeListener = null;
        }
        if(null != this.recyclerListener) {
            this.recyclerListener = null;
        }
        clearExpressions();
    }

    @Override
    public void onStart (@NonNull final String sourceInstanceId, @NonNull String targetInstanceId) {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityResume() {
    }
}
