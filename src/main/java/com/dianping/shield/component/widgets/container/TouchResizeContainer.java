/*
 * Lets a bound content view stretch taller when the user drags down at the top of the list, and
 * springs it back on release. The intercept listener never claims events; each down cancels a
 * running spring-back and records the start Y. Each move then grows the layout height by half the
 * finger delta while stretching applies. Each up animates back to initialHeight, which bindView
 * captures from the first layout after binding. Touch events are ignored until bindView sets
 * contentView.
 */
package com.dianping.shield.component.widgets.container;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dianping.shield.component.interfaces.OnInterceptTouchListener;
import com.dianping.shield.sectionrecycler.SectionLayoutManager;

public class TouchResizeContainer extends PageContainerBase {
    /**
     * Y of the previous event, used as the base for each move's delta; reset to 0 on up.
     */
    private float lastTouchY = 0;
    private View contentView;
    private int initialHeight;  // 弹性开始前的初始高度
    /**
     * Current spring-back animator, kept so that the next down can cancel it mid-run.
     */
    private ValueAnimator heightAnimator;


    public TouchResizeContainer(CommonPageContainer containerConfig) {
        super(containerConfig);
        initListeners();
    }

    public void initListeners() {
        getContainer().addOnInterceptTouchListener(new OnInterceptTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // 按下时取消正在进行的回弹动画
                    if (heightAnimator != null && heightAnimator.isRunning()) {
                        heightAnimator.cancel();
                    }
                    lastTouchY = ev.getY();
                }
                // Returning false lets the event continue; this listener only records state.
                return false;
            }
        });
        getContainer().addOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (contentView == null) {
                    return false;
                }
                // The first visible item is read through this cast, so any other context skips
                // resizing entirely.
                if (!(getContainer().context instanceof SectionLayoutManager)) {
                    // 目前只支持manager
                    return false;
                }
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        float currentY = ev.getY();
                        float dy = (currentY - lastTouchY);
                        int top = contentView.getTop();
                        int height = contentView.getHeight();
                        // At initial height, growth starts only on a downward pull with item 0 or
                        // 1 first visible; once taller, every move keeps resizing.
                        int itemPosition = ((SectionLayoutManager) getContainer().context).findFirstVisibleItemPosition(false);
                        // contentView在顶部时：已被拉高则继续跟随手指调整高度；
                        // 处于初始高度时，只有下拉且第一个可见item为0或1才开始放大
                        if (top == 0 && (height > initialHeight || (height == initialHeight && dy > 0 && (itemPosition == 0 || itemPosition == 1)))) {
                            ViewGroup.LayoutParams params = contentView.getLayoutParams();
                            // Half the finger travel is applied, so a 40 px drag adds 20 px; the
                            // int cast drops fractions, so 300 + 7 * 0.5 gives 303.
                            params.height = (int) (params.height + dy * 0.5);
                            // 不能小于初始高度
                            if (params.height < initialHeight) {
                                params.height = initialHeight;
                            }
                            contentView.setLayoutParams(params);
                            lastTouchY = currentY;
                            // Returning true reports the move as consumed while the view is being
                            // stretched.
                            return true;
                        } else {
                            // The base still advances, so a later stretch does not jump by the
                            // distance moved while not stretching.
                            lastTouchY = currentY;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Every up springs back, even without a stretch, when the animation runs
                        // from initialHeight to itself.
                        lastTouchY = 0;
                        // 动画是用的ValueAnimator
                        restoreHeightWithAnimation();
                        break;
                }
                return false;
            }
        });
    }

    public void bindView(View view) {
        contentView = view;
        // 阻止子View获取焦点
        getContainer().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so initialHeight is captured once, from the first
                // layout after binding.
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                initialHeight = contentView.getHeight();
            }
        });
    }

    public void restoreHeightWithAnimation() {
        // 恢复大小
        heightAnimator = ValueAnimator.ofInt(contentView.getHeight(), initialHeight);
        heightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newHeight = (Integer) animation.getAnimatedValue();
                // Each frame writes into the existing layout params and requests layout so the new
                // height takes effect.
                contentView.getLayoutParams().height = newHeight;
                contentView.requestLayout();
            }
        });
        heightAnimator.setDuration(250);
        heightAnimator.start();
    }
}
