/*
 * A dialog anchored to the bottom of the screen shows one or two scroll wheels and reports the
 * chosen items on confirm. Subclasses supply the adapters, and a null right adapter makes it a
 * single-wheel dialog. onCreate runs four steps in a fixed order. Adapters are created first
 * because the window setup reads wheelCount to hide the right wheel and divider. The window setup
 * must come before wheel setup because it finds both wheels and loads the two colors the adapters
 * receive. Listeners are bound last, once the wheels exist. During and after scrolling, each item
 * view of the moving wheel is restyled so the current value stands out.
 */
package com.meituan.android.paybase.widgets.wheelview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.widgets.wheelview.adapter.WheelAdapter;
import com.dianping.widget.wheel.OnWheelScrollListener;
import com.dianping.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public abstract class WheelViewChooseDialog<T> extends Dialog implements View.OnClickListener {

    /**
     * Receives the left and right selections as plain objects; the right one is null when only one
     * wheel is shown.
     */
    public interface OnConfirmListener {
        void onConfirm(Object leftItem, Object rightItem);
    }

    /**
     * Never set by the caller; loadAdapters derives it from whether createRightAdapter returned
     * null.
     */
    public enum WheelCount {
        one,
        two
    }

    /**
     * Holds the list returned by the left adapter's getItems; onClick indexes into it with that
     * adapter's current index.
     */
    private List<T> leftItems;
    private WheelView leftWheel;
    private WheelAdapter leftAdapter;

    private List<T> rightItems;
    private WheelView rightWheel;
    private WheelAdapter rightAdapter;

    private OnConfirmListener confirmListener;
    /**
     * Applied to the left wheel only in two-wheel mode; a single wheel always gets size 17
     * instead.
     */
    private int leftTextSize;
    private int rightTextSize;
    private int selectedColor;
    private int normalColor;
    private WheelCount wheelCount;

    protected WheelViewChooseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAdapters();
        initWindow();
        setupAdapters();
        bindListeners();
    }

    /**
     * Right-wheel listeners are attached only in two-wheel mode, since the right wheel is hidden
     * otherwise. On each wheel, both the changing listener (fired per step) and the
     * scroll-finished listener call updateTextStyles, so the highlight follows the wheel while it
     * moves and settles when it stops.
     */
    private void bindListeners() {
        if (wheelCount == WheelCount.two){
            this.rightWheel.addChangingListener(this::onRightScrolled);
            this.rightWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingFinished(WheelView wheel) {
                    // The adapter's item text is cast to String, so adapters must return String
                    // item text or this throws ClassCastException.
                    String currentValue = (String) rightAdapter.getItemText(wheel.getCurrentItem());
                    updateTextStyles(currentValue, rightAdapter);
                }

                @Override
                public void onScrollingStarted(WheelView wheel) {

                }
            });
        }
        this.leftWheel.addChangingListener(this::onLeftScrolled);
        this.leftWheel.addScrollingListener(new OnWheelScrollListener(){

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentValue = (String) leftAdapter.getItemText(wheel.getCurrentItem());
                updateTextStyles(currentValue, leftAdapter);
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });
    }

    /**
     * The passed old and new positions are ignored; the highlight is based on the wheel's current
     * item read again here.
     */
    final void onRightScrolled(WheelView wheel, int oldValue, int newValue) {
        String currentValue = (String) rightAdapter.getItemText(wheel.getCurrentItem());
        updateTextStyles(currentValue, rightAdapter);
    }

    final void onLeftScrolled(WheelView wheel, int oldValue, int newValue) {
        String currentValue = (String) leftAdapter.getItemText(wheel.getCurrentItem());
        updateTextStyles(currentValue, leftAdapter);
    }

    private void setupAdapters() {
        setupLeftWheel();
        //只有在两级的情况下，才设置第二级wheel
        if (getWheelCount() == WheelCount.two) {
            setupRightWheel();
        }
    }

    /**
     * Both factory methods run once per onCreate, and whether the right adapter is null alone
     * fixes wheelCount before the window is built.
     */
    private void loadAdapters() {
        leftAdapter = createLeftAdapter();
        rightAdapter = createRightAdapter();
        if (rightAdapter == null) {
            wheelCount = WheelCount.one;
        } else {
            wheelCount = WheelCount.two;
        }
    }

    private void setupLeftWheel() {
        // A list kept from an earlier setup is emptied before the adapter's current list replaces
        // it.
        if (leftItems != null) {
            leftItems.clear();
        }
        leftItems = leftAdapter.getItems();
        // For example, a single-wheel dialog uses size 17 whatever leftTextSize holds, while a
        // two-wheel dialog uses leftTextSize.
        int textSize = wheelCount == WheelCount.two ? leftTextSize : 17;
        leftAdapter.setItemTextSize(textSize);
        leftAdapter.setSelectedTextColor(selectedColor);
        leftAdapter.setNormalTextColor(normalColor);

        leftWheel.setViewAdapter(leftAdapter);
        // The starting position comes from the adapter's current index, so the adapter decides the
        // initial selection.
        leftWheel.setCurrentItem(leftAdapter.getCurrentIndex());
    }

    private void setupRightWheel() {
        // With no right adapter this falls back to one wheel and leaves rightItems null, which
        // onClick treats as no right selection.
        if (rightAdapter == null){
            wheelCount = WheelCount.one;
            return;
        }
        if (rightItems != null) {
            rightItems.clear();
        }
        rightItems = rightAdapter.getItems();
        rightAdapter.setItemTextSize(rightTextSize);
        rightAdapter.setSelectedTextColor(selectedColor);
        rightAdapter.setNormalTextColor(normalColor);

        rightWheel.setViewAdapter(rightAdapter);
        rightWheel.setCurrentItem(rightAdapter.getCurrentIndex());
    }

    /**
     * Matching is by displayed text, so if two item views show the same text, both get the
     * selected style. The selected and normal sizes are read from leftAdapter for either wheel,
     * while the colors come from the dialog fields.
     */
    private void updateTextStyles(String newValue, WheelAdapter wheelAdapter) {
        ArrayList textViews = wheelAdapter.getItemViews();
        int count = textViews.size();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) textViews.get(i);
            if (newValue.equals(textView.getText().toString())) {
                textView.setTextSize(leftAdapter.getSelectedTextSize());
                textView.setTextColor(selectedColor);
            } else {
                textView.setTextSize(leftAdapter.getNormalTextSize());
                textView.setTextColor(normalColor);
            }
        }
    }

    protected abstract WheelAdapter createRightAdapter();

    public abstract WheelAdapter createLeftAdapter();

    @SuppressLint("InflateParams")
    private void initWindow() {
        Window window = getWindow();
        // The window is pinned to the bottom with its decor padding removed and a full-width,
        // wrap-height layout, so the picker spans the screen width.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.paybase__wheel_choose_dialog, null);
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentView.findViewById(R.id.datePicker_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.datePicker_confirm).setOnClickListener(this);
        selectedColor = getContext().getResources().getColor(R.color.paybase__base_green);
        normalColor = getContext().getResources().getColor(R.color.paybase__text_color_3);

        leftWheel = (WheelView) contentView.findViewById(R.id.wheel_left);
        rightWheel = (WheelView) contentView.findViewById(R.id.wheel_right);
        //single level wheel hide the right wheel
        if (wheelCount != WheelCount.two) {
            rightWheel.setVisibility(View.GONE);
            // Looking this up on the dialog itself works here only because setContentView has
            // already run above.
            findViewById(R.id.divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel only dismisses. Confirm reads both selections, notifies the listener if one is
        // set, and dismisses either way.
        int viewId = v.getId();
        if (viewId == R.id.datePicker_cancel) {
            this.dismiss();
        } else if (viewId == R.id.datePicker_confirm) {
            // The adapter's current index must lie within leftItems, or get throws.
            T leftItem = leftItems.get(leftAdapter.getCurrentIndex());
            // The right item is null in the single-wheel case, where the adapter or its list is
            // absent.
            T rightItem = rightAdapter != null && rightItems != null
                    ? rightItems.get(rightAdapter.getCurrentIndex()) : null;
            if (confirmListener != null) {
                confirmListener.onConfirm(leftItem, rightItem);
            }
            this.dismiss();
        }
    }

    public WheelCount getWheelCount() {
        return wheelCount;
    }
}
