/*
 * Builds a row on a view tree made once in the constructor. A horizontal cell holds a weighted
 * content slot and an arrow, and a full-size action layer lies over it, starting hidden.
 * setNormalViewBuilder fills that tree from a NormalViewInfo and keeps the info. showActionLayer
 * later reads the kept info to make its buttons, so it does nothing until the builder has run.
 * hideActionLayer undoes the dimming and the layer that showActionLayer brings.
 */
package com.dianping.picassomodule.widget.normal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.shield.component.extensions.normal.NormalActionInfo;
import com.dianping.shield.component.extensions.normal.NormalConstant;

import java.util.ArrayList;

/**
 * A Shield normal row's view: its content with an arrow at the end (placed as the row's arrow
 * position type says), and, on a long press, a layer of the row's action buttons over it (a tap
 * outside the buttons closes it).
 */
public class NormalView extends FrameLayout {

    /** How the row is to be shown: its content, arrow, paddings and actions. */
    public static class NormalViewInfo {
        public View contentView;
        public boolean showArrow;
        public boolean clipChildren = true;
        public int arrowOffset;
        /**
         * Ordinal into NormalConstant.ArrowPositionType; values outside its range fall back to
         * CellCenter.
         */
        public int arrowPositionType;
        /**
         * 0 clears any tint on the arrow.
         */
        public int arrowTintColor;
        /**
         * 0 keeps whatever image the arrow already has.
         */
        public int imageArrowResId;
        public int leftPadding;
        public int rightPadding;
        public int topPadding;
        public int bottomPadding;
        public ArrayList<NormalActionInfo> actionInfoList;
        public NormalActionInfo.ActionClickListener onActionClickListener;
        /** Told when the action layer shows. */
        public View.OnClickListener onActionViewShowListener;
    }

    private final LinearLayout cellView;
    private final FrameLayout contentContainer;
    private final ImageView arrowView;
    private final LinearLayout actionContainer;
    private NormalViewInfo info;

    public NormalView(Context context) {
        this(context, null);
    }

    public NormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellView = new LinearLayout(context);
        cellView.setOrientation(LinearLayout.HORIZONTAL);
        contentContainer = new FrameLayout(context);
        // Width 0 with weight 1 makes the content take all the width the arrow leaves.
        cellView.addView(contentContainer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        arrowView = new ImageView(context);
        cellView.addView(arrowView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(cellView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        actionContainer = new LinearLayout(context);
        actionContainer.setGravity(Gravity.CENTER);
        actionContainer.setVisibility(GONE);
        // The layer covers the whole row and takes taps that miss a button, which close it.
        actionContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionLayer();
            }
        });
        // Added after the cell, so it draws on top and gets touches first.
        addView(actionContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setNormalViewBuilder(NormalViewInfo info) {
        this.info = info;
        contentContainer.removeAllViews();
        if (info.contentView != null) {
            // The content view is taken from its old parent first, since addView throws for a view
            // that already has one.
            if (info.contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) info.contentView.getParent()).removeView(info.contentView);
            }
            contentContainer.addView(info.contentView);
        }
        cellView.setPadding(info.leftPadding, info.topPadding, info.rightPadding, info.bottomPadding);
        setClipChildren(info.clipChildren);
        cellView.setClipChildren(info.clipChildren);

        arrowView.setVisibility(info.showArrow ? VISIBLE : GONE);
        if (info.imageArrowResId != 0) {
            arrowView.setImageResource(info.imageArrowResId);
        }
        arrowView.setImageTintList(info.arrowTintColor != 0 ? ColorStateList.valueOf(info.arrowTintColor) : null);
        LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
        arrowParams.rightMargin = info.arrowOffset;
        arrowParams.gravity = arrowGravity(info.arrowPositionType);
        arrowView.setLayoutParams(arrowParams);

        // A layer left open under the previous info is closed before rebinding.
        hideActionLayer();
        if (info.actionInfoList != null && !info.actionInfoList.isEmpty()) {
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showActionLayer();
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        } else {
            setOnLongClickListener(null);
            // setOnLongClickListener turns long-clicking on even for a null listener, so it is
            // switched off explicitly.
            setLongClickable(false);
        }
    }

    private static int arrowGravity(int positionType) {
        // Any value outside the enum's range, such as -1, becomes CellCenter. Only ContentTop and
        // ContentBottom move the arrow off the vertical centre.
        NormalConstant.ArrowPositionType[] types = NormalConstant.ArrowPositionType.values();
        NormalConstant.ArrowPositionType type = positionType >= 0 && positionType < types.length
                ? types[positionType] : NormalConstant.ArrowPositionType.CellCenter;
        switch (type) {
            case ContentTop:
                return Gravity.TOP;
            case ContentBottom:
                return Gravity.BOTTOM;
            default:
                return Gravity.CENTER_VERTICAL;
        }
    }

    public void hideActionLayer() {
        // Restores the full opacity that showActionLayer lowers.
        cellView.setAlpha(1);
        actionContainer.setVisibility(GONE);
    }

    /** Shows the row's action buttons over it, square, as tall as the row up to 70dp. */
    public void showActionLayer() {
        if (info == null || info.actionInfoList == null) {
            return;
        }
        // The row shows at half opacity under the buttons.
        cellView.setAlpha(0.5f);
        actionContainer.setVisibility(VISIBLE);
        // Buttons are rebuilt on each show from the current info, dropping earlier ones.
        actionContainer.removeAllViews();
        // For example, at density 3, 70dp is 210px, so a row 150px high gives 150px buttons.
        // Before layout the height is 0 and the 70dp cap alone applies.
        int size = Math.min(ViewUtils.dip2px(getContext(), 70), cellView.getHeight() > 0 ? cellView.getHeight() : Integer.MAX_VALUE);
        for (final NormalActionInfo actionInfo : info.actionInfoList) {
            TextView button = new TextView(getContext());
            button.setText(actionInfo.title);
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            GradientDrawable background = new GradientDrawable();
            background.setColor(actionInfo.backgroundColor);
            // A radius of half the side turns the square background into a circle.
            background.setCornerRadius(size / 2f);
            button.setBackground(background);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layer closes before the action listener runs.
                    hideActionLayer();
                    if (info.onActionClickListener != null) {
                        info.onActionClickListener.onActionClick(v, actionInfo);
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            // 8dp on each side, so neighbouring buttons sit 16dp apart.
            lp.leftMargin = lp.rightMargin = ViewUtils.dip2px(getContext(), 8);
            actionContainer.addView(button, lp);
        }
        // The listener receives the action container as its view.
        if (info.onActionViewShowListener != null) {
            info.onActionViewShowListener.onClick(actionContainer);
        }
    }
}
