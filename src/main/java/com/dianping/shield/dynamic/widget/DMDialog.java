/*
 * Shows a dynamic module's pop view in a dialog that fills the window: a transparent frame acting
 * as the mask holds an inflated wrapper view, which paints the pop view and sizes it from view
 * info. Taps on the mask go to the tap-mask listener, and taps on the pop view go to its module's
 * click listener. show plays the pop-in animation on the wrapper, and dismiss plays the pop-out
 * animation and closes the window only when it ends. Both animation types start as None and are
 * read when show or dismiss runs.
 */
package com.dianping.shield.dynamic.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.dianping.dppos.R;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.dianping.shield.dynamic.utils.DMViewUtils;
import com.dianping.shield.dynamic.views.DMWrapperView;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The full-screen dialog a dynamic module's pop view shows in: the painted view over a mask, coming
 * in and going out with the pop's animations; a tap on the mask is told to its listener.
 */
public class DMDialog extends Dialog {

    /** Told when the mask around the pop view is tapped. */
    public interface TapMaskListener {
        void onClick();
    }

    private final DMWrapperView wrapperView;
    private TapMaskListener tapMaskListener;
    private DMConstant.PopAnimationType popInAnimationType = DMConstant.PopAnimationType.None;
    private DMConstant.PopAnimationType popOutAnimationType = DMConstant.PopAnimationType.None;
    /**
     * True while a pop-out animation runs; set by dismiss and cleared by show.
     */
    private boolean dismissing;
    /** The data of the view the dialog shows. */
    private DynamicModuleViewItemData viewItemData;

    public DMDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout mask = new FrameLayout(context);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tapMaskListener != null) {
                    tapMaskListener.onClick();
                }
            }
        });
        // The mask is passed only as the parent for layout params and the view is not attached
        // here; the next lines add it at full size.
        wrapperView = (DMWrapperView) LayoutInflater.from(context).inflate(b.a(R.layout.pm_picasso_dialog), mask, false);
        // Being clickable, the wrapper takes taps that land on the pop view itself, so only taps
        // outside it reach the mask's listener.
        wrapperView.setClickable(true);
        mask.addView(wrapperView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mask);
        Window window = getWindow();
        if (window != null) {
            // With a transparent background and a full-screen layout, the mask covers the whole
            // screen and catches taps anywhere around the pop view; both steps are skipped if
            // there is no window.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setTapMaskListener(TapMaskListener tapMaskListener) {
        this.tapMaskListener = tapMaskListener;
    }

    public void setPopInAnimationType(DMConstant.PopAnimationType type) {
        popInAnimationType = type;
    }

    public void setPopOutAnimationType(DMConstant.PopAnimationType type) {
        popOutAnimationType = type;
    }

    public void setMarginByViewInfo(JSONObject viewInfo) {
        wrapperView.setMarginByViewInfo(viewInfo);
    }

    public void paintPicassoViewInput(Object hostContainer, DynamicModuleViewItemData viewItemData) {
        wrapperView.paintInput(hostContainer, viewItemData);
    }

    public void setViewItemData(DynamicModuleViewItemData viewItemData) {
        this.viewItemData = viewItemData;
    }

    /** A tap on the pop view tells its module's click listener, with its data and context. */
    public void setPicassoViewClickListener(final DynamicModuleViewItemData viewItemData, final IDynamicModuleViewItem viewItem) {
        // If the wrapper has no inner view for this data, no click listener is set.
        View view = wrapperView.dynamicInnerView(viewItemData);
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The module's listener is read at click time, so one set after this call is still
                // used.
                if (viewItemData.clickItemListener == null) {
                    return;
                }
                JSONObject params = new JSONObject();
                try {
                    JSONObject viewInfo = viewItemData.viewInfo;
                    // If viewInfo is {"data":{"id":1}} and there is no injected context, params
                    // becomes {"data":{"id":1},"context":{}}; if put fails, the listener still
                    // gets whatever params holds.
                    params.put("data", viewInfo != null && viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                    params.put("context", viewItemData.jsContextInject != null ? viewItemData.jsContextInject : new JSONObject());
                } catch (JSONException e) {
                }
                viewItemData.clickItemListener.onItemClick(viewItem, viewItemData, params);
            }
        });
    }

    @Override
    public void show() {
        // The window is shown before the animation starts, and the flag is cleared so a later
        // dismiss can animate again.
        super.show();
        dismissing = false;
        Animation popIn = DMViewUtils.crateTransitionAnimation(true, popInAnimationType);
        if (popIn != null) {
            popIn.setDuration(300);
            wrapperView.startAnimation(popIn);
        }
    }

    /** Goes out with the pop-out animation, if there is one, then closes. */
    @Override
    public void dismiss() {
        Animation popOut = DMViewUtils.crateTransitionAnimation(false, popOutAnimationType);
        // Without a pop-out animation, or when the dialog is not showing, it closes at once.
        if (popOut == null || !isShowing()) {
            super.dismiss();
            return;
        }
        // A second dismiss during the animation is ignored, so the window closes once, when the
        // animation ends.
        if (dismissing) {
            return;
        }
        dismissing = true;
        popOut.setDuration(300);
        popOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This calls Dialog's dismiss directly; calling the override here would find the
                // flag set and return without closing.
                DMDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        wrapperView.startAnimation(popOut);
    }
}
