/*
 * A full-screen overlay where the user taps to drop numbered mark items, edits them through a
 * separate add-mark view, and uploads them with a screenshot. Touches go through a gesture
 * detector. A tap that moves no more than the touch slop adds an item at the raw screen point, but
 * only while editable is true. The delete-mark view stays a child of the overlay and is handed to
 * every item, so clearMarks puts it back after removing all children. setAddMarkView must be
 * called before an editable, unlocked item is clicked, because the click handler calls it.
 */
package com.meituan.android.uitool.biz.mark;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.UiTool;
import com.meituan.android.uitool.biz.uitest.utils.ScreenshotUtils;
import com.meituan.android.uitool.biz.uitest.utils.UeToolConfig;
import com.meituan.android.uitool.biz.uitest.utils.UiCheckHttpClient;
import com.meituan.android.uitool.dialog.ToastHelper;
import com.meituan.android.uitool.utils.ActivityUtils2;
import com.meituan.android.uitool.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class PxeMarkView extends FrameLayout {
    /**
     * Gates both adding marks (onDown returns it, onSingleTapUp checks it) and opening the editor
     * when an item is clicked.
     */
    private boolean editable = false;
    /**
     * Distance in pixels that the finger may travel between down and up and still count as a tap.
     */
    private int touchSlop;
    private GestureDetectorCompat gestureDetector;
    private View deleteMarkView;
    private PxeAddMarkView addMarkView;

    static {
        b.a("c7df5426e301ef04f27fc9712ef1fe31");
    }

    public PxeMarkView(@NonNull Context context) {
        this(context, null);
    }

    public PxeMarkView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setAddMarkView(PxeAddMarkView addMarkView) {
        this.addMarkView = addMarkView;
    }

    /**
     * The delete-mark view is not a PxeMarkItemView, so an overlay holding only that view returns
     * false.
     */
    public boolean hasMarkItems() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof PxeMarkItemView) {
                return true;
            }
        }
        return false;
    }

    public void addMarkItem(float x, float y) {
        // Clamps x to the range 0 to screen width minus 18dp so the item stays on screen. If 18dp
        // is 54px on a 1080px-wide screen, x=1070 becomes 1026 and x=-5 becomes 0. The next line
        // clamps y the same way.
        x = Math.min(Math.max(0, x), DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(18.0F));
        y = Math.min(Math.max(0, y), DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(18.0F));

        final PxeMarkItemView itemView = new PxeMarkItemView(getContext());
        final MarkItemModel model = new MarkItemModel();
        // The index is one past the largest existing index, not the item count. Items indexed 1
        // and 3 give the new item 4; an empty overlay gives 1.
        model.index = getMaxMarkIndex() + 1;
        itemView.setModel(model);
        itemView.setDeleteMarkView(deleteMarkView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are truncated to whole pixels, while the model keeps the float values.
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        model.x = x;
        model.y = y;
        itemView.setLayoutParams(params);
        addView(itemView);
        // New items always start unlocked, whatever locked value the last setLockStatus call
        // passed.
        itemView.setLocked(false);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are read at click time, so later calls to setLockStatus change what
                // an existing item's click does.
                if (editable && !itemView.isLocked()) {
                    addMarkView.setData(PxeMarkView.this, itemView.getModel());
                }
            }
        });
    }

    private void initView() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //删除标记视图
        deleteMarkView = LayoutInflater.from(getContext()).inflate(b.a(R.layout.pxe_delete_mark), this, false);
        // Hidden at first; the same instance is passed to every item created later.
        deleteMarkView.setVisibility(GONE);
        addView(deleteMarkView);

        // Scaled for the device density, so the tap tolerance matches the platform's own gesture
        // handling.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        gestureDetector = new GestureDetectorCompat(getContext(), new TouchGestureListener());
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning the detector's result means that while the overlay is not editable, onDown
        // returns false and the overlay does not claim the rest of the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
        private float downRawX;
        private float downRawY;

        /**
         * 接受点击事件
         */
        @Override
        public boolean onDown(MotionEvent e) {
            // Raw screen coordinates are stored so onSingleTapUp can measure how far the finger
            // moved.
            downRawX = e.getRawX();
            downRawY = e.getRawY();
            return editable;
        }

        /**
         * 用户手指抬起，算作点击事件
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Both axes must stay within touchSlop. The raw screen coordinates, not view-relative
            // ones, become the new item's margins.
            if (Math.abs(e.getRawX() - downRawX) <= touchSlop && Math.abs(e.getRawY() - downRawY) <= touchSlop) {
                if (editable) {
                    addMarkItem(e.getRawX(), e.getRawY());
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent moveEvent, MotionEvent oldEvent, float distanceX, float distanceY) {
            // Scrolls are never consumed by the overlay.
            return false;
        }
    }

    /**
     * 修改锁定状态
     *
     * @param editable true代表所有Mark都能添加、可以修改
     * @param locked   true代表所有Mark都锁定，不能修改
     */
    public void setLockStatus(boolean editable, boolean locked) {
        // editable applies to future taps. locked is applied only to items that exist now; items
        // added later start unlocked.
        this.editable = editable;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof PxeMarkItemView) {
                ((PxeMarkItemView) view).setLocked(locked);
            }
        }
    }

    /**
     * 清空标记
     */
    public void clearMarks() {
        // removeAllViews also drops the delete-mark view, so it is added back for the items
        // created afterwards.
        removeAllViews();
        addView(deleteMarkView);
    }

    public void uploadMarks(final boolean finishPage) {
        // A null screenshot stops the upload with a toast, and nothing is sent.
        byte[] screenshot = ScreenshotUtils.takeScreenshot(ActivityUtils2.getCurrentActivity());
        if (screenshot == null) {
            ToastHelper.showToast(getContext(), "截屏失败");
            return;
        }
        PxeMarkUploadModel model = new PxeMarkUploadModel();
        // Long.parseLong throws if the stored value is not a number, before any request is made.
        model.id = Long.parseLong(UeToolConfig.getPicIdOnion());
        model.mis = UeToolConfig.getMockMisId();
        model.screenshot = screenshot;
        model.machine_type = Build.MODEL;
        model.marks = new ArrayList<>();
        // Marks are sent in child order, which is the order they were added.
        for (MarkItemModel item : getModels()) {
            PxeMarkUploadModel.MarkItem markItem = new PxeMarkUploadModel.MarkItem();
            markItem.left = item.getX();
            markItem.top = item.getY();
            markItem.content = item.desc;
            model.marks.add(markItem);
        }
        UiCheckHttpClient.uploadVisualTest(model, new UiCheckHttpClient.Callback2() {
            @Override
            public void onSuccess(Object data) {
                // On success, either the host Activity is finished or the overlay is reset: marks
                // cleared, menu statuses set, and the overlay left not editable with existing
                // items locked.
                if (finishPage) {
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                } else {
                    clearMarks();
                    UiTool.getMenu().setShowHideViewStatus(1);
                    UiTool.getMenu().setMarkViewStatus(1);
                    setLockStatus(false, true);
                }
                ToastHelper.showToast(getContext(), b.a(R.layout.pxe_upload_success));
            }

            @Override
            public void onError(Throwable e) {
                // On failure the marks stay in place, so the user can retry.
                ToastHelper.showToast(getContext(), "上传失败，请检查各项参数是否正确");
            }
        });
    }

    /**
     * Returns 0 when there are no items, which makes the first index 1.
     */
    private int getMaxMarkIndex() {
        int maxIndex = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof PxeMarkItemView) {
                maxIndex = Math.max(((PxeMarkItemView) view).getModel().index, maxIndex);
            }
        }
        return maxIndex;
    }

    /**
     * Builds a new list on each call, holding the models that the items hold, in child order.
     */
    public List<MarkItemModel> getModels() {
        List<MarkItemModel> models = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof PxeMarkItemView) {
                models.add(((PxeMarkItemView) view).getModel());
            }
        }
        return models;
    }
}
