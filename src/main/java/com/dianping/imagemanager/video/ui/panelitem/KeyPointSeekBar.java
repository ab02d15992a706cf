/*
 * Seek bar that paints square markers at chosen progress values over the normal track. Callers
 * fill the point list with clearPoints and addKeyPoint. onDraw draws the standard bar, then the
 * markers, then the thumb a second time so it sits above them. Marker positions are scaled from
 * progress to the padded width on every draw.
 */
package com.dianping.imagemanager.video.ui.panelitem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dianping.imagemanager.R;

import java.util.ArrayList;

public class KeyPointSeekBar extends PanelSeekBar {

    private Paint pointPaint = new Paint();

    private ArrayList<Integer> points = new ArrayList<>();

    public KeyPointSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Replaces whatever type the parent constructor read from XML. The next line forces
        // seekable to true even if that type was a progress bar.
        attributes.itemType=TYPE_KEY_POINT_SEEKBAR;

        seekable = true;

        pointPaint.setColor(getContext().getResources().getColor(R.color.videoplayer_seekbar_keypoint));
        pointPaint.setAntiAlias(true);
    }

    public KeyPointSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public KeyPointSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public void clearPoints() {
        points.clear();
    }

    /**
     * Points outside 0..getMax() at the time of the call are dropped. The check is not repeated if
     * max changes later. Duplicates are kept and drawn twice on the same spot.
     */
    public void addKeyPoint(int point) {
        if (point < 0 || point > getMax()) {
            return;
        }

        points.add(point);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawKeyPoints(canvas);
        drawThumb(canvas);
    }

    private void drawKeyPoints(Canvas canvas) {
        int save = canvas.save();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();

        int height = getHeight() - getPaddingBottom() - getPaddingTop();

        // The minimum height serves as the marker's side length, so each marker is a square.
        int pointWidth = getMinimumHeight();

        Rect pointRect = new Rect();
        for (int point : points) {
            // Guards the division below. With a max of 0 no marker is drawn.
            if (getMax() == 0) {
                break;
            }
            // Multiplies before dividing, so integer truncation happens only once. Example: width
            // 400, max 1000 and point 250 give 400*250/1000 = 100 px, plus the left padding.
            int startX = width * point / getMax() + getPaddingLeft();

            pointRect.left = startX - pointWidth / 2;
            pointRect.right = startX + pointWidth / 2;
            // Centers the square vertically inside the padded height.
            pointRect.top = (height - pointWidth) / 2 + getPaddingTop();
            pointRect.bottom = (height + pointWidth) / 2 + getPaddingTop();

            canvas.drawRect(pointRect, pointPaint);
        }

        canvas.restoreToCount(save);
    }


    private void drawThumb(Canvas canvas) {
        Drawable thumb = getThumb();
        if (thumb == null) {
            return;
        }
        int save = canvas.save();
        // Uses the same offset the base seek bar applies to its thumb. The redrawn thumb therefore
        // lands exactly over the one super.onDraw painted beneath the markers.
        canvas.translate(getPaddingLeft() - getThumbOffset(),
                getPaddingTop());
        thumb.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public int getType() {
        // Always reports the key-point type, whatever attributes.itemType holds.
        return TYPE_KEY_POINT_SEEKBAR;
    }
}
