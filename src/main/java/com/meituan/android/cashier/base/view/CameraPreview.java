/*
 * A SurfaceView that starts the given camera's preview once its surface exists, caps its width at
 * previewWidth, and draws the view's four edges as lines coloured by the edge flags. The frame and
 * edge fields are public and are set from outside. Only mX0, mX1, mY0 and mY1 are read here, by
 * onDraw, so a caller has to invalidate the view after changing them to see the new colours.
 */
package com.meituan.android.cashier.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The card scanner's camera preview. The scanning screen keeps its frame counts and best frame
 * here and sets which of the card's four edges (left, right, top, bottom) the last frame found;
 * the found edges are drawn green, the others white.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public int nAllFrame;
    public int nFrame;
    public int nBestFrame;
    public int nBestGrad;
    public byte[] bestFrame_Byte;
    public boolean mX0;
    public boolean mX1;
    public boolean mY0;
    public boolean mY1;

    private final Camera camera;
    private final int previewWidth;
    private final Paint paint = new Paint();

    public CameraPreview(Context context, Camera camera, int previewWidth) {
        super(context);
        this.camera = camera;
        this.previewWidth = previewWidth;
        getHolder().addCallback(this);
        paint.setStrokeWidth(6);
        // A SurfaceView skips onDraw by default. This turns drawing on so that the edge lines
        // appear.
        setWillNotDraw(false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A previewWidth of 0 or less means no cap. For example, previewWidth 480 with a 720-wide
        // spec measures 480 wide, while the height always takes the spec's size.
        int width = previewWidth > 0 ? Math.min(previewWidth, MeasureSpec.getSize(widthMeasureSpec)) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The lines run along the left edge (x = 0) and the right edge (x = w), and then along the
        // top and bottom; each colour comes from its own flag.
        drawEdge(canvas, mX0, 0, 0, 0, h);
        drawEdge(canvas, mX1, w, 0, w, h);
        drawEdge(canvas, mY0, 0, 0, w, 0);
        drawEdge(canvas, mY1, 0, h, w, h);
    }

    private void drawEdge(Canvas canvas, boolean found, float x0, float y0, float x1, float y1) {
        paint.setColor(found ? Color.GREEN : Color.WHITE);
        canvas.drawLine(x0, y0, x1, y1, paint);
    }
}
