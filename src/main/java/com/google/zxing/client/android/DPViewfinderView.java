/*
 * Draws the scanning overlay. Everything outside a frame rect is darkened, a white border 10 px
 * outside the frame is outlined, four corner bitmaps are placed and a scan-line bitmap steps down
 * the frame. The only state kept between frames is scanLineRect, whose top holds the line's
 * position. Each onDraw schedules the next redraw itself, so the animation runs only while b_3 and
 * its e() keep supplying a frame.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.dianping.dppos.R;

/**
 * 扫描界面View
 */
public class DPViewfinderView extends ViewfinderView {

    /**
     * The corner and scan-line bitmaps are decoded once per view instance, when it is constructed,
     * and are reused on every draw.
     */
    private Bitmap topLeftArrow = BitmapFactory.decodeResource(getResources(), com.meituan.android.paladin.b.a(R.drawable.arrow_top_left));
    private Bitmap bottomLeftArrow = BitmapFactory.decodeResource(getResources(), com.meituan.android.paladin.b.a(R.drawable.arrow_bottom_left));
    private Bitmap topRightArrow = BitmapFactory.decodeResource(getResources(), com.meituan.android.paladin.b.a(R.drawable.arrow_top_right));
    private Bitmap bottomRightArrow = BitmapFactory.decodeResource(getResources(), com.meituan.android.paladin.b.a(R.drawable.arrow_bottom_right));
    private Bitmap scanLineBitmap = BitmapFactory.decodeResource(getResources(), com.meituan.android.paladin.b.a(R.drawable.scan_line));
    /**
     * Reused on every draw. A top of 0 means the scan line has not been placed yet.
     */
    private Rect scanLineRect = new Rect();

    public DPViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Returning here also skips postInvalidateDelayed, so the animation loop stops until
        // something else invalidates the view.
        if (b_3 == null) {
            return;
        }
        Rect frame = b_3.e();
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        c.setColor(d);
        // The four dark bands leave a hole 5 px larger than the frame on each side. The +1 on
        // right and bottom puts the hole's edge past the frame's last pixel. For example,
        // frame.left=100 and frame.right=300 leave x from 95 to 305 undarkened.
        canvas.drawRect(0, 0, width, frame.top - 5, c);
        canvas.drawRect(0, frame.top - 5, frame.left - 5, frame.bottom + 1 + 5, c);
        canvas.drawRect(frame.right + 1 + 5, frame.top - 5, width, frame.bottom + 1 + 5, c);
        canvas.drawRect(0, frame.bottom + 1 + 5, width, height, c);

        // Draw the border
        c.setColor(Color.WHITE);
        // Border strips are 5 px thick, with their outer edge 10 px outside the frame. The top and
        // bottom strips start and end 6 px in from the outer corners, so they begin past the 5 px
        // side strips.
        canvas.drawRect(frame.left - 10, frame.top - 10, frame.left - 10 + 5, frame.bottom + 10, c);
        canvas.drawRect(frame.left - 10 + 6, frame.top - 10, frame.right + 10 - 6, frame.top - 10 + 5, c);
        canvas.drawRect(frame.right + 10 - 5, frame.top - 10, frame.right + 10, frame.bottom + 10, c);
        canvas.drawRect(frame.left - 10 + 6, frame.bottom + 10 - 5, frame.right + 10 - 6, frame.bottom + 10, c);

        // Draw the arrow
        // 左上角箭头
        canvas.drawBitmap(topLeftArrow, frame.left - 10, frame.top - 10, null);
        // 右上角箭头
        canvas.drawBitmap(topRightArrow, frame.right + 10 - topRightArrow.getWidth(), frame.top - 10, null);
        // 左下角箭头
        canvas.drawBitmap(bottomLeftArrow, frame.left - 10, frame.bottom + 10 - bottomLeftArrow.getHeight(), null);
        // 右下角箭头
        canvas.drawBitmap(bottomRightArrow, frame.right + 10 - bottomRightArrow.getWidth(), frame.bottom + 10 - bottomRightArrow.getHeight(), null);

        // Draw the scan line
        scanLineRect.left = frame.left;
        scanLineRect.right = frame.left + frame.width();
        // On the first draw the line is centred on frame.top, with half of its bitmap height above
        // the frame.
        if (scanLineRect.top == 0) {
            scanLineRect.top = frame.top - scanLineBitmap.getHeight() / 2;
        }
        // Once the line's centre passes frame.bottom it jumps back to the top. Otherwise it moves
        // down frame.width()/70 px per frame, using integer division. For a 700 px wide frame that
        // is 10 px every 20 ms, so a 700 px tall frame is swept in about 70 frames.
        if (scanLineRect.top + scanLineBitmap.getHeight() / 2 > frame.bottom) {
            scanLineRect.top = frame.top - scanLineBitmap.getHeight() / 2;
        } else {
            scanLineRect.top += frame.width() / 70;
        }
        scanLineRect.bottom = scanLineRect.top + scanLineBitmap.getHeight();
        // A null source rect draws the whole bitmap scaled into scanLineRect, so the line is
        // stretched to the frame's width.
        canvas.drawBitmap(scanLineBitmap, null, scanLineRect, c);

        // Only a full-height column reaching 6 px past each side of the frame is invalidated for
        // the next frame, 20 ms later.
        postInvalidateDelayed(20, frame.left - 6, 0,
                frame.right + 6, height);
    }
}
