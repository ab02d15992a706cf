/*
 * Seek bar that draws a small square marker at each stored key point, measured in the same units
 * as getMax, across the padded track. After the base drawing, the markers are painted and then the
 * thumb is drawn again so it stays above them. addKeyPoint rejects times outside 0..getMax() and
 * clearPoints empties the list; neither triggers a redraw, so changes show at the next draw.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class KeyPointSeekBar extends PanelSeekBar {

    private Paint pointPaint = new Paint();
    /**
     * Duplicates are kept and drawn over one another; values are not rechecked if the max changes
     * later.
     */
    private ArrayList<Integer> points = new ArrayList<>();

    static {
        b.a("5d91ab2c8207e8829cc3384b9a1df6aa");
    }

    public KeyPointSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public KeyPointSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyPointSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        attributes.itemType = TYPE_KEY_POINT_SEEKBAR;
        seekable = true;
        pointPaint.setColor(getContext().getResources().getColor(R.color.videoplayer_seekbar_keypoint));
        pointPaint.setAntiAlias(true);
    }

    public void clearPoints() {
        points.clear();
    }

    public void addKeyPoint(int time) {
        // The range check uses the max at the moment of the call, so points should be added after
        // the max is set.
        if (time < 0 || time > getMax()){
            return;
        }
        points.add(time);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawKeyPoints(canvas);

        // Drawing the thumb after the markers keeps it on top of any marker it overlaps.
        drawThumb(canvas);

    }

    private void drawKeyPoints(Canvas canvas) {
        int saveCount = canvas.save();
        int width = getWidth()-getPaddingLeft()-getPaddingRight();
        int height = getHeight()-getPaddingBottom()-getPaddingTop();
        // 关键点的Rect高度和SeekBar保持一致
        int keyPointHeight = getMinimumHeight();
        Rect dstR = new Rect();
        //绘制关键点
        for (int keyPoint : points) {
            // A zero max would divide by zero below, so no markers are drawn at all.
            if (getMax() == 0) {
                break;
            }
            // Maps a time to an x position: width 600, left padding 20, max 1000 and point 250
            // give 600*250/1000 + 20 = 170.
            int x = width * keyPoint / getMax() + getPaddingLeft();
            // 设置绘制关键点的区域
            dstR.left = x - keyPointHeight / 2;
            dstR.right = x + keyPointHeight / 2;
            // Centers the marker in the padded height: height 40, marker 8 and top padding 4 give
            // top 16+4 = 20 and bottom 24+4 = 28.
            dstR.top = (height-keyPointHeight)/2 + getPaddingTop();
            dstR.bottom = (height+keyPointHeight)/2 + getPaddingTop();
            canvas.drawRect(dstR, pointPaint);
        }
        // Restores the canvas to its state before the markers, undoing any change made while
        // drawing them.
        canvas.restoreToCount(saveCount);
    }

    private void drawThumb(Canvas canvas) {
        // 绘制Thumb
        Drawable thumb = getThumb();
        if (thumb != null) {
            int thumbSaveCount = canvas.save();
            // Thumb bounds are relative to the padded track, so the canvas is moved by left
            // padding minus thumb offset and by top padding first.
            canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            thumb.draw(canvas);
            canvas.restoreToCount(thumbSaveCount);
        }
    }

    @Override
    public int getType() {
        return TYPE_KEY_POINT_SEEKBAR;
    }
}
