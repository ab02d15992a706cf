/*
 * Draws distance rulers and their text labels onto a Canvas for the measuring overlay. drawMeasure
 * and drawRulerEdge order the two end points, draw a dimension line with end ticks through
 * drawDimensionLine, and place a length label through drawLabel, which shifts its white box to
 * stay inside the screen size read when the painter was built. Paints and spacings are public
 * fields created once per instance and shared by all the drawing methods.
 */
package com.meituan.android.uitool.base.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.utils.DisplayUtils;
import com.meituan.android.uitool.utils.ResourceUtils;

public class MeasurePainter {


    /**
     * Read once at construction; drawLabel clamps against these values until the fields are
     * reassigned.
     */
    public int screenWidth = DisplayUtils.getScreenWidth();
    public int screenHeight = DisplayUtils.getScreenHeight();
    public final int labelPadding = DisplayUtils.dpToPx(5f);
    public final int textPadding = DisplayUtils.dpToPx(2f);
    public final int tickLength = DisplayUtils.dpToPx(2.5f);
    public final int rulerPadding = DisplayUtils.dpToPx(5f);

    public Paint basePaint = new Paint() {
        {
            setAntiAlias(true);
        }
    };

    /**
     * The one paint for lines, ticks and label text, so its text size also sets the label box size
     * measured in drawLabel.
     */
    public Paint linePaint = new Paint() {
        {
            setAntiAlias(true);
            setTextSize(ResourceUtils.getResources2().getDimension(R.dimen.pxe_attr_text_size));
            setColor(ResourceUtils.getResources2().getColor(R.color.pxe_theme_color));
            setStrokeWidth(ResourceUtils.getResources2().getDimension(R.dimen.pxe_attr_stroke_width));
        }
    };

    public Paint labelBackgroundPaint = new Paint() {
        {
            setAntiAlias(true);
            setColor(Color.WHITE);
            setStrokeJoin(Paint.Join.ROUND);
        }
    };

    public Paint strokePaint = new Paint() {
        {
            setStyle(Paint.Style.STROKE);
            setAntiAlias(true);
        }
    };

    static {
        b.a("e3f3a6dc53116c51ddd444ff1df82d6d");
    }


    public void drawMeasure(final Canvas canvas, int x0, int y0, int source_x, int source_y) {
        // Padding 0, so the line runs the full distance between the two points.
        drawRulerEdge(canvas, x0, y0, source_x, source_y, 0);
    }

    public void drawRulerEdge(final Canvas canvas, float x1, float y1, float x2, float y2, int padding) {
        // Equal points mean zero length, and nothing is drawn.
        if (x1 == x2 && y1 == y2) {
            return;
        }
        // After the two swaps x1 <= x2 and y1 <= y2; for (100,50) to (100,20) the ends become y1 =
        // 20, y2 = 50, giving a vertical line of length 30.
        if (x1 > x2) {
            float temp = x2;
            x2 = x1;
            x1 = temp;
        }
        if (y1 > y2) {
            float temp = y2;
            y2 = y1;
            y1 = temp;
        }
        // Only axis-aligned pairs are drawn; when both x and y differ neither branch runs and
        // nothing appears.
        if (Double.compare(x1, x2) == 0) {
            //vertical line
            drawDimensionLine(canvas, x1, y1 + padding, x2, y2 - padding);

            // Length uses the unpadded ends, so the label reports the full distance even when
            // padding shortens the drawn line.
            float lineLength = y2 - y1;
            String strDimen = DisplayUtils.formatDp(lineLength,true);
            // The label sits labelPadding right of the line with its baseline half a text height
            // below the midpoint, centring the text; in the example the baseline is at 20 + 15 +
            // height / 2.
            drawLabel(canvas, strDimen, x1 + labelPadding, y1 + lineLength / 2 + DisplayUtils.getTextHeight(strDimen, linePaint) / 2);


        } else if (y1 == y2) {
            //horizontal line
            drawDimensionLine(canvas, x1 + padding, y1, x2 - padding, y2);

            float lineLength = x2 - x1;
            String strDimen = DisplayUtils.formatDp(lineLength,true);
            float textWidth = DisplayUtils.getTextWidth(strDimen, linePaint);
            // Centred horizontally on the line and raised labelPadding above it.
            drawLabel(canvas, strDimen, x1 + lineLength / 2 - textWidth / 2, y1 - labelPadding);


        }
    }


    public void drawLabel(Canvas canvas, String labelText, float baseX, float baseY) {
        // The box covers the text plus textPadding on the left, right and below the baseline, and
        // reaches one text height above the baseline.
        float left = baseX - textPadding;
        float top = baseY - DisplayUtils.getTextHeight(labelText, linePaint);
        float right = baseX + DisplayUtils.getTextWidth(labelText, linePaint) + textPadding;
        float bottom = baseY + textPadding;
        // Each overflow moves the whole box instead of shrinking it: left = -3, right = 40 becomes
        // left = 0, right = 43. The bottom and right checks run last, so for a box wider than the
        // screen the right edge wins.
        if (left < 0) {
            right -= left;
            left = 0;
        }
        if (top < 0) {
            bottom -= top;
            top = 0;
        }
        if (bottom > screenHeight) {
            top -= bottom - screenHeight;
            bottom = screenHeight;
        }
        if (right > screenWidth) {
            left -= right - screenWidth;
            right = screenWidth;
        }
        canvas.drawRect(left, top, right, bottom, labelBackgroundPaint);
        // Text is placed from the possibly shifted box, not from baseX and baseY, so it moves with
        // the box.
        canvas.drawText(labelText, left + textPadding, bottom - textPadding, linePaint);
    }


    public void drawDimensionLine(Canvas canvas, float x1, float y1, float x2, float y2) {
        canvas.drawLine(x1, y1, x2, y2, linePaint);
        // Ticks cross each end and are 2 × tickLength long: horizontal bars on a vertical line,
        // vertical bars on a horizontal one.
        if (Double.compare(x1, x2) == 0) {
            //vertical line
            canvas.drawLine(x1 - tickLength, y1, x2 + tickLength, y1, linePaint);
            canvas.drawLine(x1 - tickLength, y2, x2 + tickLength, y2, linePaint);
        } else if (Double.compare(y1, y1) == 0) {
            //horizontal line
            canvas.drawLine(x1, y1 - tickLength, x1, y2 + tickLength, linePaint);
            canvas.drawLine(x2, y1 - tickLength, x2, y2 + tickLength, linePaint);
        }
    }
}
