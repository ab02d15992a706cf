/*
 * Draws the highlight frame over the camera preview. A semi-transparent mask covers everything
 * outside a rectangle, a thin white outline traces the rectangle, and thicker strokes mark its
 * corners. The rectangle and canvas size come only from setHighLightScreen, which the capture
 * activities call in onCreate; before that call all of them are zero, and the getters return
 * whatever was last stored.
 */
package com.dianping.photo.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 相机预览上的高亮取景框
 */
public class CameraTopRectView extends View {
    static {
        com.meituan.android.paladin.b.a("c84f52d6114bb80e51f61b3b9a84f09e");
    }
    //四个顶点
    //高亮使用
    private int rectLeft;
    private int rectTop;
    private int rectRight;
    private int rectBottom;
    //canvas 大小
    private int screenHeight;
    private int screenWidth;

    //绘制画笔
    private Paint maskPaint;
    private Paint cornerPaint;
    private Paint outlinePaint;

    public CameraTopRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        //新建一个画笔
        Paint textPaint;
        // The Paint kept as maskPaint is this anti-aliased one, shared with the local textPaint.
        // Its stroke width and text size play no part in the filled mask rectangles.
        maskPaint = textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(35);

        //半透明黑色遮罩
        maskPaint.setColor(0xA0000000);

        // Corner brackets use an 8 px stroke, and outlinePaint below is a 1 px white stroke.
        cornerPaint = new Paint();
        cornerPaint.setColor(0xFFFF444C);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(8);

        outlinePaint = new Paint();
        outlinePaint.setColor(0xFFFFFFFF);
        outlinePaint.setStrokeWidth(1);
        outlinePaint.setStyle(Paint.Style.STROKE);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mask is four rectangles: full-width bands above and below the frame, then left and
        // right strips between its top and bottom, so only the frame stays clear. With hasBorder
        // false the frame equals the screen, so all four rectangles are empty.
        canvas.drawColor(Color.TRANSPARENT);

        //遮罩上部
        canvas.drawRect(new RectF(0, 0, screenWidth, rectTop), maskPaint);
        //下部
        canvas.drawRect(new RectF(0, rectBottom, screenWidth, screenHeight), maskPaint);
        //中部
        canvas.drawRect(new RectF(0, rectTop, rectLeft, rectBottom), maskPaint);
        canvas.drawRect(new RectF(rectRight, rectTop, screenWidth, rectBottom), maskPaint);
        // 画边框
        Path leftTopLine = new Path();
        // Each corner bracket has two 50 px arms running along the frame edges.
        int len = 50;
        leftTopLine.moveTo(rectLeft, rectTop);
        leftTopLine.lineTo(rectRight, rectTop);
        leftTopLine.lineTo(rectRight, rectBottom);
        leftTopLine.lineTo(rectLeft, rectBottom);
        leftTopLine.lineTo(rectLeft, rectTop);
        canvas.drawPath(leftTopLine, outlinePaint);

        // 画4个角
        // topleft
        leftTopLine = new Path();
        leftTopLine.moveTo(rectLeft + len, rectTop);
        leftTopLine.lineTo(rectLeft, rectTop);
        leftTopLine.lineTo(rectLeft, rectTop + len);
        canvas.drawPath(leftTopLine, cornerPaint);
        //right top
        leftTopLine = new Path();
        leftTopLine.moveTo(rectRight - len, rectTop);
        leftTopLine.lineTo(rectRight, rectTop);
        leftTopLine.lineTo(rectRight, rectTop + len);
        canvas.drawPath(leftTopLine, cornerPaint);
        // bottom left
        leftTopLine = new Path();
        // The bottom corners sit at screenHeight - rectTop, the mirror of the top edge. For the
        // activities' centered frame this equals rectBottom (1080 - 180 = 900), but it can differ
        // by one pixel when screen height minus frame height is odd.
        leftTopLine.moveTo(rectLeft, screenHeight - rectTop - len);
        leftTopLine.lineTo(rectLeft, screenHeight - rectTop);
        leftTopLine.lineTo(rectLeft + len, screenHeight - rectTop);
        canvas.drawPath(leftTopLine, cornerPaint);

        // bottom right
        leftTopLine = new Path();
        leftTopLine.moveTo(rectRight - len, screenHeight - rectTop);
        leftTopLine.lineTo(rectRight, screenHeight - rectTop);
        leftTopLine.lineTo(rectRight, screenHeight - rectTop - len);
        canvas.drawPath(leftTopLine, cornerPaint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Height comes before width in the parameters. The values are only stored and nothing here
     * requests a redraw, so they take effect on the view's next draw.
     */
    public void setHighLightScreen(int left, int top, int right, int bottom, int height, int width) {
        this.screenWidth = width;
        this.screenHeight = height;
        this.rectLeft = left;
        this.rectTop = top;
        this.rectRight = right;
        this.rectBottom = bottom;
    }

    /**
     * Bounds as last passed to setHighLightScreen, or the full screen when the activity has
     * hasBorder false.
     */
    public int getRectTop() {
        return rectTop;
    }

    public int getRectLeft() {
        return rectLeft;
    }

    public int getRectRight() {
        return rectRight;
    }

    public int getRectBottom() {
        return rectBottom;
    }
}
