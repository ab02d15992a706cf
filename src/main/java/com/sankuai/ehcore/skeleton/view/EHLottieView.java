/*
 * Lottie view that pauses its animation while hidden and resumes it on becoming visible. It also
 * swallows exceptions thrown while drawing, so a failing frame does not propagate.
 */
package com.sankuai.ehcore.skeleton.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

public class EHLottieView extends LottieAnimationView {
    boolean shouldResume = true;
    static {
        com.meituan.android.paladin.b.a("");
    }

    public EHLottieView(Context context) {
        super(context);
    }

    public EHLottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // shouldResume starts true, so the first visible callback resumes. A pause records true
        // and a hide while idle records false, so an animation that was not running is not
        // restarted later.
        super.onVisibilityChanged(changedView, visibility);
        //可见时按需恢复动画, 否则记录动画是否需要在之后恢复
        if (visibility == View.VISIBLE && shouldResume) {
            resumeAnimation();
        }else if(isAnimating()){
            shouldResume = true;
            pauseAnimation();
        }else {
            shouldResume = false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        //忽略lottie绘制时的异常
        try{
            super.draw(canvas);
        }catch (Exception ex){
        }
    }
}
