/*
 * Draws a rectangle outline as a progress indicator. The outline starts at the top-left corner and
 * runs clockwise, and drawlen is the number of perimeter pixels covered. setProgress turns each
 * reported fraction into a ValueAnimator segment whose duration is the time since the previous
 * report, so drawing follows the reporting pace. Segments wait in progressRuns and play one after
 * another. setLastProgress sets mEnd, drops the queue and fills the rest of the outline before
 * calling the listener; later setProgress calls are ignored.
 */
package com.dianping.video.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.util.CameraLogTag;
import com.meituan.android.paladin.b;

import java.util.List;
import java.util.Vector;

/**
 * 矩形进度条的view
 */
public class RectProgressView extends View {
    //矩形drawlen长度,左上角为起点，顺时针画图，表示矩形的进度
    private int drawlen = 0;
    //矩形周长
    private int perimeter;
    private int mWidth;
    private int mHeight;
    private Paint mPaint;
    /**
     * -1 means nothing has been reported yet, so setProgress takes the first call's time as its
     * baseline.
     */
    private float mProgress = -1;
    private float prevProgress;
    private long prevTime;
    private boolean mEnd = false;

    /**
     * The head of this queue is the segment now playing; when it finishes it removes itself and
     * starts the next one.
     */
    private List<Runnable> progressRuns = new Vector<>();

    static {
        b.a("3ddffdfdea2c223f2cb68783e8a9f6df");
    }

    public RectProgressView(Context context) {
        super(context);
        init();
    }

    public RectProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RectProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The size is unknown before layout, so it is read here and kept once both sides are
        // positive; a 100 x 50 view gives a perimeter of 300.
        if(mWidth<=0 || mHeight<=0){
            mWidth = getWidth();
            mHeight = getHeight();
            perimeter = (mWidth+mHeight)*2;
        }

        //画出矩形上部分
        if(drawlen<mWidth){
            canvas.drawLine(0,0,drawlen,0,mPaint);
        }else
        //画出矩形右部分
        if(drawlen<mWidth+mHeight){
            canvas.drawLine(0,0,mWidth,0,mPaint);
            canvas.drawLine(mWidth, 0, mWidth, drawlen-mWidth, mPaint);
        }else
        //画出矩形下部分
        if(drawlen<mWidth*2+mHeight){
            canvas.drawLine(0,0,mWidth,0,mPaint);
            canvas.drawLine(mWidth, 0, mWidth, mHeight, mPaint);
            // The bottom edge runs right to left, ending at x = 2w+h-drawlen; drawlen 220 ends it
            // at x = 30.
            canvas.drawLine(mWidth, mHeight, mWidth*2+mHeight-drawlen, mHeight, mPaint);
        }else
        //画出矩形左边部分
        {
            canvas.drawLine(0,0,mWidth,0,mPaint);
            canvas.drawLine(mWidth, 0, mWidth, mHeight, mPaint);
            canvas.drawLine(mWidth, mHeight, 0, mHeight, mPaint);
            // The left edge runs upward, ending at y = perimeter-drawlen, so drawlen 270 stops at
            // y = 30 and drawlen 300 closes the outline.
            canvas.drawLine(0, mHeight, 0, perimeter-drawlen, mPaint);
        }
    }

    private class MRunnable implements Runnable{
        //一次动画从startProgress到endProgress变化
        float startProgress;
        float endProgress;
        long duration;
        public ValueAnimator animator;
        @Override
        public void run() {
            animator = ValueAnimator.ofFloat(startProgress, endProgress);
            duration = duration>=0?duration:0;
            animator.setDuration(duration);//动画执行时间
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // After setLastProgress, any segment still running stops changing drawlen, so
                    // it cannot pull the final fill back.
                    if(mEnd){return;}
                    Float value = (Float) valueAnimator.getAnimatedValue();
                    // Progress is a fraction of the perimeter: 0.5 on a 300 px outline gives
                    // drawlen 150.
                    drawlen = (int) (value*perimeter);
                    invalidate();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    try{
                        // The finished segment is always at index 0; removing it exposes the next
                        // one, which starts here, and the chain stops when the queue is empty.
                        progressRuns.remove(0);
                        if(progressRuns.size()>0){
                            progressRuns.get(0).run();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }
    }

    /**
     * 进度
     */
    public void setProgress(float progress){
        //mEnd为true后不再接收进度，并用来结束未执行完的动画
        if(progress == mProgress || mEnd){return;}
        long curTime = System.currentTimeMillis();
        // For the first report curTime equals prevTime, so no segment is made and only a baseline
        // progress is recorded.
        if(mProgress<0){
            prevTime = curTime;
        }

        mProgress = progress;
        // Two reports in the same millisecond make no segment, but prevProgress still advances, so
        // the next segment starts from the newer value.
        if(curTime != prevTime){
            MRunnable run = new MRunnable();
            run.startProgress = prevProgress;
            run.endProgress = progress;
            run.duration = curTime-prevTime;

            // A segment starts at once only when nothing is playing; otherwise it waits for the
            // end of the one ahead.
            if(progressRuns.size() == 0){
                run.run();
            }
            progressRuns.add(run);
        }
        prevProgress = progress;
        prevTime = curTime;
    }

    /**
     * 结束进度，在1秒内画满剩余部分
     */
    public void setLastProgress(long linearDuration, final IProgressEndListener listener){
        mEnd = true;
        //将动画取消
        if(progressRuns.size()>0){
            ((MRunnable) progressRuns.get(0)).animator.cancel();
            progressRuns.clear();
        }
        ValueAnimator linearAnimator = ValueAnimator.ofInt(drawlen, perimeter);
        linearAnimator.setDuration(1000);
        linearAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                drawlen = value;
                invalidate();
            }
        });
        linearAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                listener.end();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        linearAnimator.start();
    }

    public interface IProgressEndListener{
        void end();
    }

    /**
     * Every constructor calls this; the paint is stroke style, with its width from
     * CameraLogTag.dip2px at 8.0, so drawLine gives a thick outline.
     */
    private void init(){
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#FF6527"));
        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setStrokeWidth(CameraLogTag.dip2px(getContext(),8.0F));
    }
}
