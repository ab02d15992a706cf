/*
 * Full-screen color picker. A small TakeColorView block starts centered; dragging inside it moves
 * this container by its margins. On finger-up, the block draws the view set by setTargetView into
 * a bitmap and reads the pixel at each of its four corners, then shows each color as a labeled
 * quadrant. Touches outside the block are also passed to the top activity when the feature flag is
 * off, so the app underneath keeps working. onTouchEvent passes each event to children that
 * implement TouchPointListener. setTargetView must be called before the first finger-up, otherwise
 * the snapshot step throws and all four colors are cleared.
 */
package com.meituan.android.uitool.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.utils.ActivityUtils2;
import com.meituan.android.uitool.utils.DisplayUtils;
import com.meituan.android.uitool.utils.FeatureFlags;

public class PxeTakeColorView extends FrameLayout {
    static {
        b.a("");
    }

    TakeColorView colorView; // 颜色显示
    private View targetView;

    /**
     * downRaw* is updated after every non-down event, so each move adds only its own delta.
     * Example: down at 100, move to 130 adds 30; move to 135 adds 5.
     */
    private float downRawX;
    private float downRawY;
    private float lastRawX;
    private float lastRawY;
    /**
     * Reset on every down to whether it landed inside the block; only then do later events move
     * the container.
     */
    private boolean dragging = true;

    private long downTime;

    public PxeTakeColorView(Context context) {
        super(context);
        initView();
    }

    public PxeTakeColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PxeTakeColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    private void initView() {
        colorView = new TakeColorView(getContext());
        // 测量完成后把取色块放到屏幕中央
        colorView.post(() -> {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (DisplayUtils.getScreenWidth() - colorView.getWidth()) / 2;
            params.topMargin = (DisplayUtils.getScreenHeight() - colorView.getHeight()) / 2;
            colorView.setLayoutParams(params);
        });
        addView(colorView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 触摸点不在取色块内时，把事件同时转发给当前的 Activity
        if (isTouchInside(ev)) {
            return super.dispatchTouchEvent(ev);
        } else {
            if (!FeatureFlags.getEnabled()) {
                Activity firstActivity = ActivityUtils2.getTopActivity();
                if (firstActivity != null && !ActivityUtils2.isInvalid(firstActivity)) {
                    firstActivity.dispatchTouchEvent(ev);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The comparisons are strict, so a touch exactly on the block's edge counts as outside.
     */
    public boolean isTouchInside(MotionEvent ev) {
        int[] location = new int[2];
        colorView.getLocationOnScreen(location);
        return ev.getRawX() > location[0] && ev.getRawX() < location[0] + colorView
                .getWidth() && ev.getRawY() > location[1] && ev.getRawY() < location[1] + colorView.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 实现拖动效果
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchInside(event)) {
                dragging = true;
            } else {
                dragging = false;
            }
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            lastRawX = downRawX;
            lastRawY = downRawY;
            downTime = System.currentTimeMillis();
        } else {
            float rawX = event.getRawX(); //获取点上手指的X坐标
            float rawY = event.getRawY(); //获取点上手指的Y坐标
            ViewGroup.LayoutParams viewLp = getLayoutParams();// 获取当前布局的LayoutParams
            // Without margin params, the event goes to the superclass and the children are not
            // notified.
            if (!(viewLp instanceof MarginLayoutParams)) {
                return super.onTouchEvent(event);
            }

            if (dragging) {// 拖动时移动位置
                MarginLayoutParams params = (MarginLayoutParams) viewLp;
                params.leftMargin += (rawX - downRawX);
                params.topMargin += (rawY - downRawY);

                setLayoutParams(params); // 刷新Layout
            }

            downRawX = rawX;
            downRawY = rawY;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - downTime > 2000L) {
            float rawX = event.getRawX(); //获取点上手指的X坐标
            float rawY = event.getRawY(); //获取点上手指的Y坐标
            int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

            if (Math.abs(rawX - lastRawX) <= touchSlop && Math.abs(rawY - lastRawY) <= touchSlop) {
            }
        }

        // Children receive coordinates relative to this container, not raw screen coordinates.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof TouchPointListener)) {
                continue;
            }
            TouchPointListener colorView = (TouchPointListener) child;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    colorView.onDown(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    colorView.onMove(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    colorView.onUp(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_CANCEL:
                    colorView.onCancel(event.getX(), event.getY());
                    break;
            }
        }
        return true;
    }

    /**
     * Each corner color is null until it is sampled or when sampling fails; a null corner leaves
     * its quadrant undrawn.
     */
    public class TakeColorView extends View implements TouchPointListener {
        private Integer topLeftColor;
        private Integer topRightColor;
        private Integer bottomLeftColor;
        private Integer bottomRightColor;
        /**
         * Reused across samples and reallocated only when the target has grown larger than it.
         */
        private Bitmap snapshot;

        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int charWidth;
        private int textHeight;

        public TakeColorView(Context context) {
            super(context);
            initPaint();
        }

        private void initPaint() {
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(DisplayUtils.dpToPx(10));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's specs and sizes itself as three times charWidth by six text
            // lines.
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            textHeight = fm.bottom - fm.top;
            charWidth = (int) paint.measureText("");
            setMeasuredDimension(charWidth * 3, textHeight * 6);//根据内容大小来显示
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            paint.setStyle(Paint.Style.FILL);
            //画左上的方块
            if (topLeftColor != null) {
                drawColorBlock(canvas, topLeftColor, 0, 0, width / 2, height / 2);
            }

            //画左下的方块
            if (bottomLeftColor != null) {
                drawColorBlock(canvas, bottomLeftColor, 0, height / 2, width / 2, height);
            }

            //画右上的方块
            if (topRightColor != null) {
                drawColorBlock(canvas, topRightColor, width / 2, 0, width, height / 2);
            }

            //画右下的方块
            if (bottomRightColor != null) {
                drawColorBlock(canvas, bottomRightColor, width / 2, height / 2, width, height);
            }

            //画边框
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawRect(0, 0, width - 1, height - 1, paint);

            if (topLeftColor == null && bottomLeftColor == null && topRightColor == null && bottomRightColor == null) {
                //提示拖拽该方块
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getResources().getColor(R.color.pxe_theme_color));
                canvas.drawRect(0, 0, width - 1, height - 1, paint);
                paint.setColor(Color.WHITE);
                canvas.drawText("\u62d6\u52a8\u8be5\u65b9\u5757\uff0c\u4f7f\u7528\u56db\u4e2a\u89d2\u8fdb\u884c\u53d6\u8272",
                        0, height / 2, paint);
            }
        }

        private void drawColorBlock(Canvas canvas, int topLeftColor, int left, int top, int right, int bottom) {
            paint.setColor(topLeftColor);//画底色
            canvas.drawRect(left, top, right, bottom, paint);
            // Inverting every bit and OR-ing in the alpha gives an opaque contrasting color.
            // Example: 0xFF336699 becomes 0x00CC9966, then 0xFFCC9966.
            int textColor = (~topLeftColor) | 0xff000000;//绘制反色
            if (textColor == topLeftColor) {
                textColor = Color.RED;//和底色相同的情况，没对比性，选用默认红色
            }
            paint.setColor(textColor);
            String colorText = String.format("", topLeftColor);
            // The baseline sits one text height below the quadrant top, so the label stays inside
            // its block.
            canvas.drawText(colorText.toUpperCase(), left, top + textHeight, paint);
        }

        @Override
        public void onDown(float x, float y) {

            // Every new gesture starts by clearing the previous samples.
            topLeftColor = null;
            topRightColor = null;
            bottomLeftColor = null;
            bottomRightColor = null;
        }

        @Override
        public void onMove(float x, float y) {
        }

        @Override
        public void onUp(float x, float y) {
            // The block stays invisible while the target is drawn and is shown again after
            // sampling.
            setVisibility(INVISIBLE);
            try {
                if (snapshot == null) {
                    snapshot = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(), Bitmap.Config
                            .ARGB_8888);
                }
                if (snapshot.getWidth() < targetView.getWidth() || snapshot.getHeight() < targetView.getHeight()) {
                    snapshot = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(), Bitmap.Config
                            .ARGB_8888);
                }
                targetView.draw(new Canvas(snapshot));
                int[] location = new int[2];
                // The screen position is used directly as a bitmap coordinate. Example: a 300x200
                // block at (390, 800) samples (390,800), (690,800), (390,1000) and (690,1000), so
                // the right and bottom samples fall just outside the block.
                getLocationOnScreen(location);
                try {
                    // A corner outside the bitmap makes getPixel throw, which clears only that
                    // corner.
                    topLeftColor = snapshot.getPixel(location[0], location[1]);
                } catch (Exception e) {
                    topLeftColor = null;//选取失败的
                }
                try {
                    topRightColor = snapshot.getPixel(location[0] + getWidth(), location[1]);
                } catch (Exception e) {
                    topRightColor = null;//选取失败的
                }
                try {
                    bottomLeftColor = snapshot.getPixel(location[0], location[1] + getHeight());
                } catch (Exception e) {
                    bottomLeftColor = null;//选取失败的
                }
                try {
                    bottomRightColor = snapshot.getPixel(location[0] + getWidth(), location[1] + getHeight());
                } catch (Exception e) {
                    bottomRightColor = null;//选取失败的
                }
            } catch (Exception e) {
                topLeftColor = null;
                topRightColor = null;
                bottomLeftColor = null;
                bottomRightColor = null;
            }
            setVisibility(VISIBLE);
        }

        @Override
        public void onCancel(float x, float y) {
        }
    }

    /**
     * Per-phase touch callbacks that PxeTakeColorView forwards to any child implementing them.
     */
    interface TouchPointListener {

        void onDown(float x, float y);

        void onMove(float x, float y);

        void onUp(float x, float y);

        void onCancel(float x, float y);
    }
}
