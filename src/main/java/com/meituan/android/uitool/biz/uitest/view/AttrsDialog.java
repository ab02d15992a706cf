/*
 * Floating panel that lists the nodes found at a touched point next to the parameters of the
 * selected one, and forwards upload requests to a callback. The host must call setCallback before
 * the first show2, because show2 calls show, which runs onCreate, and onCreate hands the callback
 * to both list views only once. show2 sizes the window to nearly full width and about half the
 * screen height, then places it above or below the selected node's bounds. The drag bar then moves
 * the window within the screen. updateItems and select refresh the two lists without moving the
 * window.
 */
package com.meituan.android.uitool.biz.uitest.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.meituan.android.uitool.biz.uitest.base.UeCallback;
import com.meituan.android.uitool.biz.uitest.base.UeNode;
import com.meituan.android.uitool.biz.uitest.base.item.CheckItem;
import com.meituan.android.uitool.biz.uitest.base.item.ParamItem;
import com.meituan.android.uitool.utils.ActivityUtils2;
import com.meituan.android.uitool.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 1. 拖动    注意边界
 */
public class AttrsDialog extends Dialog implements View.OnClickListener {
    static {
        com.meituan.android.paladin.b.a("5d319e5ee5774233a62b1240662ed3e6");
    }

    /**
     * Node recorded by the last press of the upload button; the re-upload button reuses it, and it
     * stays null until that first press.
     */
    private UeNode clickedItem;
    private CustomParamsListView paramsList;
    private CustomViewsListView viewsList;
    private View dragBar;
    private TextView uploadButton;
    private TextView uploadOldButton;
    private List<ParamItem> items = new ArrayList<ParamItem>();
    private UeCallback callback;

    public AttrsDialog(Context context) {
        super(context, R.style.uet_Theme_Holo_Dialog_background_Translucent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.meituan.android.paladin.b.a(R.layout.uet_dialog_attrs));
        bindViews();
        bindListeners();
        // Runs after bindViews so both list views exist; the callback must already be set by now,
        // or the lists receive null.
        setupCallbacks();
    }

    private void bindViews() {
        paramsList = (CustomParamsListView) findViewById(R.id.paramsListView);
        viewsList = (CustomViewsListView) findViewById(R.id.validViews);
        dragBar = findViewById(R.id.drag_bar);
        uploadButton = (TextView) findViewById(R.id.uploadImg);
        uploadOldButton = (TextView) findViewById(R.id.uploadOldImg);
    }

    private void bindListeners() {
        uploadButton.setOnClickListener(this);
        uploadOldButton.setOnClickListener(this);
        dragBar.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen coordinates of the previous event, so each MOVE applies only the delta
            // since the last one.
            float lastRawX, lastRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getRawX() - lastRawX;
                        float y = event.getRawY() - lastRawY;
                        Window window = getWindow();
                        WindowManager.LayoutParams params = window.getAttributes();
                        // Clamps the new left edge to the range from 0 to screen width minus
                        // window width; e.g. a 1080px screen with a 1035px window allows x only
                        // from 0 to 45. Relies on show2 having set params.width to a concrete
                        // size.
                        params.x = (int) Math.max(Math.min(DisplayUtils.getScreenWidth() - params.width, params.x + x), 0);
                        params.y = (int) Math.max(Math.min(DisplayUtils.getScreenHeight() - params.height, params.y + y), 0);
                        window.setAttributes(params);
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        break;
                }
                // Consumes every event so the bar keeps receiving MOVE events after DOWN.
                return true;
            }
        });
    }

    private void setupCallbacks() {
        viewsList.setAttrDialogCallback(callback);
        paramsList.setAttrDialogCallback(callback);
    }

    /**
     * 在顶部或底部显示界面
     *
     * @param ueNodeList
     * @param selectedNode
     */
    public void show2(List<UeNode> ueNodeList, UeNode selectedNode) {
        setCanceledOnTouchOutside(true);
        // The first show also runs onCreate, which inflates the layout and binds the lists that
        // updateItems uses below.
        show();
        //调整 dialog 位置
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Top-left gravity makes params.x and params.y offsets from the screen's top-left corner,
        // which the clamping here and in the drag handler assume.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        // Width is the screen minus 15dp; height is half the screen minus 15dp.
        params.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(15);
        params.height = DisplayUtils.getScreenHeight() / 2 - DisplayUtils.dpToPx(15);
        // Aligns the window with the node's left edge, clamped so it stays on screen.
        params.x = Math.max(Math.min(DisplayUtils.getScreenWidth() - params.width, selectedNode.getBounds().left), 0);
        // A node in the upper half gets the window 10dp below it; otherwise the window goes 10dp
        // above it.
        if (selectedNode.getBounds().centerY() < DisplayUtils.getScreenHeight() / 2) {
            params.y = Math.max(Math.min(DisplayUtils.getScreenHeight() - params.height, selectedNode.getBounds().bottom + DisplayUtils.dpToPx(10)), 0);
        } else {
            // E.g. a 1920px screen, a 915px window, a node top at 1500 and 10dp as 30px give y =
            // 1500 - 915 - 30 = 555, which lies within 0 and 1005.
            params.y = Math.min(Math.max(0, selectedNode.getBounds().top - params.height - DisplayUtils.dpToPx(10)), DisplayUtils.getScreenHeight() - params.height);
        }
        window.setAttributes(params);
        updateItems(ueNodeList, selectedNode);
    }

    /**
     * Rebuilds the node list with the selected node expanded and shows that node's parameters.
     */
    public void updateItems(List<UeNode> ueNodeList, UeNode selectedNode) {
        fillViews(ueNodeList, selectedNode);
        showParams(selectedNode);
    }

    private void fillViews(List<UeNode> ueNodeList, UeNode selectedNode) {
        List<ParamItem> list = new ArrayList<ParamItem>();
        int size = ueNodeList.size();
        for (int i = 0; i < size; i++) {
            UeNode node = ueNodeList.get(i);
            // Only nodes equal to the selection by UeNode.equals are marked open.
            boolean isOpen = selectedNode.equals(node);
            list.add(new CheckItem(node, isOpen));
        }
        viewsList.setItems(list, selectedNode);
    }

    private void showParams(UeNode selectedNode) {
        paramsList.setNode(selectedNode);
    }

    /**
     * Switches the selection inside the existing lists without rebuilding the node list or moving
     * the window.
     */
    public void select(UeNode selectedNode) {
        paramsList.setNode(selectedNode);
        viewsList.selectNode(selectedNode);
    }

    public void setCallback(UeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uploadImg:
                // Records the parameter list's current item so a later re-upload can send the same
                // node.
                clickedItem = paramsList.getCurrentClickedItem();
                items.clear();
                items.addAll(viewsList.getItems());
                callback.onUpload(clickedItem);
                break;
            case R.id.uploadOldImg:
                // Re-upload needs an earlier upload press; without one it only shows a toast.
                if (clickedItem == null) {
                    Toast.makeText(ActivityUtils2.getContext(), "你未曾选中某个View", Toast.LENGTH_LONG).show();
                } else {
                    callback.onUpload(clickedItem);
                }
                break;
        }
    }
}
