/*
 * Overlay that lets the user pick a view on screen by tapping, highlights it, and then inspects or
 * drags it. Touch events go to the current EditMode. SelectMode is active at start: on release it
 * picks the node under the finger, redraws, and opens an AttrsDialog placed near that node.
 * Choosing move in the dialog swaps in MoveMode, where drags shift the selected view by
 * translation. Both modes read and write the shared selected node and the lastX/lastY anchor set
 * on ACTION_DOWN. onDraw paints a mask over the selection before the mode draws its guides.
 */
package com.meituan.android.uitool.biz.uitest.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.dppos.R;
import com.meituan.android.uitool.biz.uitest.base.UeCallback;
import com.meituan.android.uitool.biz.uitest.base.UeNode;
import com.meituan.android.uitool.biz.uitest.utils.UeToolConfig;
import com.meituan.android.uitool.biz.uitest.utils.UploadUtils;
import com.meituan.android.uitool.utils.DisplayUtils;

public class FoodUEUITestLayout extends FoodUECollectViewsLayout {
    /**
     * Smallest movement per axis, 1dp, before a drag moves the view; smaller moves add up because
     * lastX/lastY stay put.
     */
    private final int touchSlop = DisplayUtils.dpToPx(1);
    /**
     * Gap between the selected bounds and the size lines drawn above it and to its right.
     */
    private final int labelOffset = DisplayUtils.dpToPx(5);
    private float lastX;
    private float lastY;
    private UeNode selected;
    /**
     * Translucent black fill drawn over the selected bounds.
     */
    private Paint maskPaint = new Paint() {{
        setAntiAlias(true);
        setColor(0x30000000);
    }};
    private Paint borderPaint = new Paint() {{
        setAntiAlias(true);
        setColor(Color.GREEN);
        setStyle(Style.STROKE);
        setStrokeJoin(Join.ROUND);
        setStrokeWidth(DisplayUtils.dpToPx(1));
    }};
    private Paint themePaint = new Paint() {{
        setAntiAlias(true);
        setColor(getResources().getColor(R.color.pxe_theme_color));
        setStyle(Style.STROKE);
        setStrokeJoin(Join.ROUND);
        setStrokeWidth(DisplayUtils.dpToPx(1));
    }};
    private Paint paddingPaint = new Paint() {{
        setAntiAlias(true);
        setColor(Color.BLUE);
        setStyle(Style.STROKE);
        setStrokeJoin(Join.ROUND);
        setStrokeWidth(DisplayUtils.dpToPx(1));
    }};
    private AttrsDialog attrsDialog;

    static {
        com.meituan.android.paladin.b.a("8d6352e1dbdaa9cc309e6e4717874c70");
    }

    /**
     * Starts in select mode; only the dialog's onMove callback replaces it.
     */
    private EditMode mode = new SelectMode();

    public FoodUEUITestLayout(Context context) {
        super(context);
        // Fills its parent when created from code.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public FoodUEUITestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoodUEUITestLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a node is selected, and both modes dereference selected in draw.
        if (selected != null) {
            canvas.drawRect(selected.getBounds(), maskPaint);
            mode.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN only records the anchor; UP and MOVE go to the current mode.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                mode.onRelease(event);
                break;
            case MotionEvent.ACTION_MOVE:
                mode.onDrag(event);
                break;
        }
        // Returns true for every event, DOWN included, so the layout keeps receiving the rest of
        // the gesture.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the selection and dismisses the dialog so it is not left on screen after the
        // layout leaves its window.
        selected = null;
        if (attrsDialog != null) {
            attrsDialog.dismiss();
        }
    }

    /**
     * Drawing and touch strategy; the layout delegates to whichever instance mode holds.
     */
    public interface EditMode {
        void draw(Canvas canvas);

        void onDrag(MotionEvent event);

        void onRelease(MotionEvent event);
    }

    /**
     * Drags the selected view and shows its offset from its container.
     */
    class MoveMode implements EditMode {

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = selected.getBounds();
            Rect containerBounds = selected.getContainerBounds();
            canvas.drawRect(containerBounds, offsetPaint);
            UeNode target = selected.getTarget();
            // With a target node, draws four lines from the midpoints of the selected view's edges
            // to the matching target edges; e.g. the left line runs at the vertical middle from
            // bounds.left to the target's left.
            if (target != null) {
                Rect tb = target.getBounds();
                int midW = bounds.left + bounds.width() / 2;
                int midH = bounds.top + bounds.height() / 2;
                drawLine(canvas, bounds.left, midH, tb.left, midH, DisplayUtils.dpToPx(2));
                drawLine(canvas, midW, bounds.top, midW, tb.top, DisplayUtils.dpToPx(2));

                drawLine(canvas, bounds.right, midH, tb.right, midH, DisplayUtils.dpToPx(2));
                drawLine(canvas, midW, bounds.bottom, midW, tb.bottom, DisplayUtils.dpToPx(2));
            }
            if (infoListener != null) {
                // Reports the view's left and top offset from its container as dp text on every
                // redraw.
                infoListener.onInfo("Offset:\n" + "x -> " + DisplayUtils.formatDp(bounds.left - containerBounds.left, true) + " y -> " + DisplayUtils.formatDp(bounds.top - containerBounds.top, true));
            }
        }

        @Override
        public void onDrag(MotionEvent event) {
            if (selected != null) {
                boolean flag = false;
                View v = selected.getView();
                float dx = event.getX() - lastX;
                // Each axis moves on its own, and the anchor advances only on an axis that moved;
                // e.g. with 1dp as 3px, a 2px move is ignored until a later event is 3px from the
                // anchor.
                if (Math.abs(dx) >= touchSlop) {
                    v.setTranslationX(v.getTranslationX() + dx);
                    lastX = event.getX();
                    flag = true;
                }
                float dy = event.getY() - lastY;
                if (Math.abs(dy) >= touchSlop) {
                    v.setTranslationY(v.getTranslationY() + dy);
                    lastY = event.getY();
                    flag = true;
                }
                // Bounds are refreshed after translating so the next draw follows the moved view.
                if (flag) {
                    selected.refreshBounds();
                    invalidate();
                }
            }
        }

        /**
         * Releases are ignored, so no dialog opens in move mode.
         */
        @Override
        public void onRelease(MotionEvent event) {
        }
    }

    /**
     * Picks nodes on release and draws margin, bounds and padding outlines for the selection.
     */
    class SelectMode implements EditMode {

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = selected.getBounds();
            View v = selected.getView();
            // The margin outline is drawn only when the view's layout params carry margins.
            if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                canvas.drawRect(bounds.left - layoutParams.leftMargin, bounds.top - layoutParams.topMargin,
                        bounds.right + layoutParams.rightMargin, bounds.bottom + layoutParams.bottomMargin, borderPaint);
            }
            canvas.drawRect(bounds, themePaint);
            // Padding outline: the bounds shrunk by the view's padding on each side.
            canvas.drawRect(bounds.left + v.getPaddingLeft(), bounds.top + v.getPaddingTop(),
                    bounds.right - v.getPaddingRight(), bounds.bottom - v.getPaddingBottom(), paddingPaint);
            // Width line labelOffset above the top edge, then height line labelOffset right of the
            // right edge.
            drawLine(canvas, bounds.left, bounds.top - labelOffset, bounds.right, bounds.top - labelOffset);
            drawLine(canvas, bounds.right + labelOffset, bounds.top, bounds.right + labelOffset, bounds.bottom);
        }

        @Override
        public void onDrag(MotionEvent event) {
        }

        @Override
        public void onRelease(MotionEvent event) {
            // Nothing happens when the release point hits no node.
            UeNode selectedItem = findItemAt(event.getX(), event.getY());
            if (selectedItem != null) {
                selected = selectedItem;
                invalidate();
                // The dialog and its listeners are created once and reused for later selections.
                if (attrsDialog == null) {
                    attrsDialog = new AttrsDialog(getContext());
                    attrsDialog.setCallback(new UeCallback() {
                        @Override
                        public void onSelect(UeNode node) {
                            // A pick from the dialog's list updates both the overlay and the
                            // dialog's parameter list.
                            selected = node;
                            attrsDialog.select(selected);
                            invalidate();
                        }

                        @Override
                        public void onMove() {
                            // Switches to move mode and closes the dialog; the dismiss listener
                            // then refreshes and redraws the selection.
                            mode = new MoveMode();
                            attrsDialog.dismiss();
                        }

                        @Override
                        public void onUpload(UeNode node) {
                            String user = UeToolConfig.getUser();
                            // With no user configured, opens the settings dialog instead of
                            // uploading.
                            if (TextUtils.isEmpty(user)) {
                                //弹出设置框
                                SettingsDialog.show(getContext());
                            } else {
                                View rootView = node.getView().getRootView();
                                Rect bounds = node.getBounds();
                                // Uploads using the root of the node's view hierarchy together
                                // with the node's bounds.
                                UploadUtils.uploadScreenshot(getContext(), user, rootView, bounds);
                            }
                        }
                    });
                    attrsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            // Recomputes bounds before redrawing each time the dialog closes,
                            // including the dismiss done by onMove.
                            if (selected != null) {
                                selected.refreshBounds();
                                invalidate();
                            }
                        }
                    });
                }
                // The candidate list comes from the DOWN anchor, while the selected node comes
                // from the release point.
                attrsDialog.show2(findItemsAt(lastX, lastY), selected);
            }
        }
    }

    /**
     * Receives the offset text from MoveMode.draw; may be null, which is checked before use.
     */
    private InfoListener infoListener;

    /**
     * Sets the listener that MoveMode.draw reports offsets to.
     */
    public void setOnDragListener(InfoListener l) {
        infoListener = l;
    }

    public interface InfoListener {
        void onInfo(String info);
    }
}
