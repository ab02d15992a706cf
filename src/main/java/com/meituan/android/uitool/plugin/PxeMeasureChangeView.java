package com.meituan.android.uitool.plugin;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The measure screen's change panel: it edits the size (in dp) of the bar last tapped, and shows where
 * that bar stands while it is dragged. Each bar of the screen is handed to it as it is made.
 */
public class PxeMeasureChangeView extends LinearLayout {

    private final List<PxeDraggingRectView> rectViews = new ArrayList<>();
    private final EditText widthEdit;
    private final EditText heightEdit;
    private final TextView positionText;
    private PxeDraggingRectView currentRectView;

    public PxeMeasureChangeView(Context context) {
        this(context, null);
    }

    public PxeMeasureChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        widthEdit = sizeEdit(context, "宽");
        heightEdit = sizeEdit(context, "高");
        positionText = new TextView(context);
        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentRectView != null) {
                    currentRectView.setDragSize(widthEdit.getText().toString(), heightEdit.getText().toString());
                }
            }
        });
        addView(widthEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(heightEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(positionText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(confirm);
    }

    private EditText sizeEdit(Context context, String hint) {
        EditText edit = new EditText(context);
        edit.setHint(hint);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        return edit;
    }

    /** A bar of the screen: while it is the one being edited, its moves show on the panel. */
    public void addRectView(final PxeDraggingRectView rectView) {
        rectViews.add(rectView);
        rectView.setOnPositionChangeListener(new PxeDraggingRectView.PositionChangeListener() {
            @Override
            public void onXChanged(float x) {
                if (rectView == currentRectView) {
                    showPosition();
                }
            }

            @Override
            public void onYChanged(float y) {
                if (rectView == currentRectView) {
                    showPosition();
                }
            }
        });
    }

    /** Edits the bar: the panel shows with its size. */
    public void setCurrentView(PxeDraggingRectView rectView) {
        if (!rectViews.contains(rectView)) {
            return;
        }
        currentRectView = rectView;
        widthEdit.setText(rectView.getDragWidth());
        heightEdit.setText(rectView.getDragHeight());
        showPosition();
        setVisibility(VISIBLE);
    }

    public PxeDraggingRectView getCurrentRectView() {
        return currentRectView;
    }

    private void showPosition() {
        positionText.setText("X:" + (int) currentRectView.getX() + " Y:" + (int) currentRectView.getY());
    }
}
