/*
 * A drawing surface over a screenshot where touch strokes are recorded as paths and drawn as red
 * pen lines or as mosaic that reveals a tiled mosaic bitmap. Touch handling builds the current
 * path and tags it with the mode active at touch-down; a stroke is kept only once it has moved far
 * enough. onDraw paints the base bitmap, every kept stroke in order, then the stroke in progress.
 * The mode setters change which kind new strokes become, and undo drops the newest stroke.
 */
package com.meituan.android.screenshot.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.List;

public class ScreenShotView extends View {
    static {
        PaladinResources.register("c9941f86b4dcf3ccb028cd294092b076");
    }

    /**
     * Base image drawn unscaled at the view's origin; nothing is drawn while it is null or
     * recycled.
     */
    private Bitmap viewBitmap;
    /**
     * Source for the mosaic shader; mosaic strokes draw nothing until it is set.
     */
    private Bitmap mosaicBitmap;

    private Paint mosaicPaint;
    private Paint penPaint;

    private Path currentPath;
    /**
     * Stroke in progress paired with the mode captured at touch-down, so changing mode mid-stroke
     * does not change it.
     */
    private Pair<Path, Integer> currentPair;
    private float lastX;
    private float lastY;
    /**
     * True once the current stroke has moved at least minMoveDistance; decides whether it is drawn
     * live and kept on release.
     */
    private boolean flag = false;

    /**
     * Completed strokes in drawing order; undo removes from the end.
     */
    private List<Pair<Path, Integer>> drawPath = new ArrayList<>();
    /**
     * Movement threshold in pixels on either axis, which filters jitter and makes taps leave no
     * stroke.
     */
    private final int minMoveDistance = 15;
    // 1 = undo, 2 = mosaic, 3 = pen
    private int mode = -1;

    public ScreenShotView(Context context) {
        super(context);
        initPaints();
    }

    public ScreenShotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        initMosaicPaint();
        initPenPaint();
    }

    private void initPenPaint() {
        penPaint = new Paint();
        penPaint.setAntiAlias(true);
        penPaint.setDither(true);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeWidth(5);
        penPaint.setColor(Color.RED);
    }

    private void initMosaicPaint() {
        mosaicPaint = new Paint();
        mosaicPaint.setColor(Color.WHITE);
        mosaicPaint.setStyle(Paint.Style.STROKE);
        mosaicPaint.setStrokeCap(Paint.Cap.ROUND);
        mosaicPaint.setStrokeJoin(Paint.Join.ROUND);
        mosaicPaint.setAntiAlias(true);
        mosaicPaint.setDither(true);
        mosaicPaint.setStrokeWidth(20);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps later MOVE and UP events coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;
            case MotionEvent.ACTION_UP:
                onActionUp();
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(event);
                invalidate();
            default:
                break;
        }
        return true;
    }

    private void onActionDown(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        flag = false;
        currentPath = new Path();
        currentPair = new Pair<>(currentPath, mode);
        currentPath.moveTo(lastX, lastY);
    }

    private void onActionMove(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();
        float dx = Math.abs(currentX - lastX);
        float dy = Math.abs(currentY - lastY);
        // Points closer than the threshold on both axes are skipped without updating lastX and
        // lastY, so small moves add up until one axis reaches 15.
        if (dx >= minMoveDistance || dy >= minMoveDistance) {
            flag = true;
            if (mode == 3) {
                // The previous point is the control and the midpoint the end, which smooths pen
                // lines. Example: last (0,0), current (20,10) gives quadTo to (10,5).
                currentPath.quadTo(lastX, lastY, (currentX + lastX) / 2, (currentY + lastY) / 2);
            } else if (mode == 2) {
                currentPath.lineTo(currentX, currentY);
            }
            // Any stroke that passes the threshold sets flag, including in mode 1 or -1, where no
            // segment is added; such a stroke is still stored, onDraw draws nothing for it, and
            // undo can remove it.
            lastX = currentX;
            lastY = currentY;
        }
    }

    private void onActionUp() {
        if (flag) {
            drawPath.add(currentPair);
        }
        flag = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a usable base bitmap the strokes are not drawn either.
        if (viewBitmap == null || viewBitmap.isRecycled()) return;
        canvas.drawBitmap(viewBitmap, 0, 0, null);
        for (int i = 0; i < drawPath.size(); i++) {
            Pair<Path, Integer> p = drawPath.get(i);
            if (p == null) {
                continue;
            }
            if (p.second == 3) {
                drawPenPath(p.first, canvas);
            } else if (p.second == 2) {
                drawMosaicPath(p.first, canvas);
            }
        }
        // The stroke in progress is drawn only after it first passes the movement threshold.
        if (flag && currentPair != null) {
            if (currentPair.second == 3) {
                drawPenPath(currentPair.first, canvas);
            } else if (currentPair.second == 2) {
                drawMosaicPath(currentPair.first, canvas);
            }
        }
    }

    private void drawMosaicPath(Path path, Canvas canvas) {
        if (mosaicBitmap == null) return;
        // The REPEAT shader is anchored at the canvas origin, so the 20-pixel stroke shows mosaic
        // pixels aligned with viewBitmap drawn at 0,0.
        mosaicPaint.setShader(new BitmapShader(mosaicBitmap,
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT));
        canvas.drawPath(path, mosaicPaint);
    }

    private void drawPenPath(Path path, Canvas canvas) {
        canvas.drawPath(path, penPaint);
    }

    public void undo() {
        // Setting mode to 1 means later strokes draw nothing until pen or mosaic mode is chosen
        // again.
        mode = 1;
        int index = drawPath.size() - 1;
        if (index >= 0) {
            drawPath.remove(index);
            invalidate();
        }
    }

    public void setMosaicMode() {
        mode = 2;
    }

    public void setPenMode() {
        mode = 3;
    }

    public void setViewBitmap(Bitmap viewBitmap) {
        this.viewBitmap = viewBitmap;
        invalidate();
    }

    /**
     * No invalidate here, so the new mosaic appears on the next redraw.
     */
    public void setMosaicBitmap(Bitmap mosaicBitmap) {
        this.mosaicBitmap = mosaicBitmap;
    }
}
