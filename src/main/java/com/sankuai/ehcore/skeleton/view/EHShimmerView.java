/*
 * View that paints the skeleton as filled rounded rectangles. setShimmerValues stores the decoded
 * rows and per-row styles, redraws, and notifies the optional listener. onDraw turns each
 * five-value row into one shape, colored by its style when present and by the constructor's
 * default color otherwise. With useStatusBarOffset, every shape is shifted down by the status bar
 * height.
 */
package com.sankuai.ehcore.skeleton.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.sankuai.ehcore.skeleton.bean.StyleContentInfo;
import com.sankuai.ehcore.tools.EhLogger;
import com.sankuai.ehcore.util.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EHShimmerView extends View{
    static {
        com.meituan.android.paladin.b.a("");
    }
    private Paint paint;
    private RectF rect;
    private List<ArrayList<Integer>> rows;
    private HashMap<Integer, StyleContentInfo> styles;
    private OnInvalidateListener listener;
    private boolean enabled = true;
    private int color;

    /**
     * 控制是否下移状态栏的高度
     */
    private boolean useStatusBarOffset;
    /**
     * 骨架屏展示时距离布局top的间距
     */
    private int topOffset;

    public EHShimmerView(Context context,int defColor,boolean useStatusBarOffset) {
        super(context);
        // Both fields are assigned before init, because init copies the color into the paint and
        // reads the status bar height only once.
        this.color = defColor;
        this.useStatusBarOffset = useStatusBarOffset;
        init();
    }
    /**
     *
     * 变量初始化
     *
     */
    void init(){
        rect = new RectF();
        paint = new Paint();
        setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        if (useStatusBarOffset){
            topOffset = DeviceInfo.getStatusBarHeight(getContext());
        }
    }
    public void setShimmerValues(List<ArrayList<Integer>> rows, HashMap<Integer, StyleContentInfo> styles) {
        this.rows = rows;
        this.styles = styles;

        invalidate();
        if (listener!=null){
            listener.onInvalidate();
        }
        EhLogger.logInfo("");
    }

    public void setOnInvalidateListener(OnInvalidateListener listener){
        this.listener = listener;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int pos = 0;rows!=null&&pos < rows.size(); pos++) {
            ArrayList<Integer> box = rows.get(pos);
            //设置默认填充色
            paint.setColor(color);

            // A row is x, y, width, height, corner radius. Example: [10, 20, 100, 30, 4] with no
            // offset fills (10, 20) to (110, 50) with 4-pixel corners.
            if (box!=null && box.size() == 5){
                rect.set(box.get(0), box.get(1)+topOffset,
                        box.get(0)+box.get(2), box.get(1)+box.get(3)+topOffset);
                //查询是否指定了当前行的颜色
                if (styles!=null && styles.get(pos)!=null){
                    //根据协议得出的颜色
                    paint.setColor(styles.get(pos).getDeColor());
                }
                canvas.drawRoundRect(rect, box.get(4), box.get(4),
                        paint);
            }
        }
    }

    public interface OnInvalidateListener{
        void onInvalidate();
    }

}
