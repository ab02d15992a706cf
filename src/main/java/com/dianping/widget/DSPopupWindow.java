/*
 * Shows a full-screen translucent dialog built from an inflated frame. Caller content goes in
 * float_content, alongside an arrow image and a float_top area whose height show sets.
 * setFloatView fills the container and applies margins. show(anchor) positions the arrow and
 * float_top from the anchor's screen location, and taps on float_top or float_bottom dismiss the
 * dialog. When an exit animation is set, dismiss only starts it, and the dialog actually closes in
 * the animation's end callback.
 */
package com.dianping.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dianping.dppos.R;
import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;

/**
 * 全屏显示的DP 弹窗组件
 */
public class DSPopupWindow extends Dialog {

	public Animation enterAnimation;

	public Animation exitAnimation;

	public DSPopupWindow(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		// The 30dp bottom margin stays until setMargin replaces it; left, top and right start at
		// 0.
		bottom = PXUtils.dip2px(context, 30);
		setAnimation(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
		contentView = getLayoutInflater().inflate(R.layout.ds_float_dialog,
				null, false);
		contentView.findViewById(R.id.float_top).setOnClickListener(close);
		contentView.findViewById(R.id.float_bottom).setOnClickListener(close);
		// Uses super because this frame is the dialog's whole content; caller views go through
		// setFloatView.
		super.setContentView(contentView);
	}

	public void setWindowAnimations(int res) {
		getWindow().setWindowAnimations(res);
	}

	private View.OnClickListener close = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};

	private View contentView;
	private View realContentView;

	public ViewGroup getFloatViewParent() {
		return (ViewGroup) contentView.findViewById(R.id.float_content);
	}

	/**
	 * A non-positive resource id leaves the existing animation unchanged. Enter runs for 300 ms
	 * and exit for 200 ms.
	 */
	public void setAnimation(int enterAnimationResId, int exitAnimationResId) {
		if (enterAnimationResId > 0) {
			enterAnimation = AnimationUtils.loadAnimation(getContext(),
					enterAnimationResId);
			enterAnimation.setDuration(300);
		}

		if (exitAnimationResId > 0) {
			exitAnimation = AnimationUtils.loadAnimation(getContext(),
					exitAnimationResId);
			exitAnimation.setDuration(200);
			exitAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// Calls Dialog.dismiss directly, since this class's dismiss would start the
					// exit animation again instead of closing.
					DSPopupWindow.super.dismiss();
				}
			});
		}
	}

	private int left, top, right, bottom;

	/**
	 * Reapplies the current content so new margins take effect at once. top is not a layout margin
	 * here; show adds it to float_top's height.
	 */
	public void setMargin(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		if (realContentView != null)
			setFloatView(realContentView);
	}

	public View setFloatView(int layoutId) {
		View v = getLayoutInflater().inflate(layoutId, getFloatViewParent(),
				false);
		setFloatView(v);
		return v;
	}

	public void setFloatView(View v) {
		ViewGroup g = (ViewGroup) contentView.findViewById(R.id.float_content);
		g.removeAllViews();
		v.setBackgroundResource(R.drawable.ds_float_dialog_bg);
		// No top margin is set; the vertical position comes from float_top's height.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) g
				.getLayoutParams();
		lp.leftMargin = left;
		lp.rightMargin = right;
		lp.bottomMargin = bottom;
		g.setLayoutParams(lp);
		g.addView(v);
		realContentView = v;
	}

	public void show(View anchor) {
		show(anchor, true);
	}

	public void show(View anchor, boolean hasArrow) {
		int statusBarHeight = ScreenUtils.getStatusBarHeight(getWindow());

		int[] xy = new int[2];
		anchor.getLocationOnScreen(xy);

		int x = xy[0] + anchor.getWidth() / 2;
		// y is the anchor's bottom edge, measured below the status bar. For example, an anchor at
		// screen y 200 with height 48 and a 50px status bar gives y = 198.
		int y = xy[1] - statusBarHeight + anchor.getHeight();

		View v = contentView.findViewById(R.id.float_trig);
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		// Centres the arrow on the anchor. An anchor at x 100 with width 80 gives x = 140, so a
		// 20px-wide arrow gets a left margin of 130.
		rl.leftMargin = x
				- ((ImageView) v).getDrawable().getIntrinsicWidth() / 2;
		v.setLayoutParams(rl);

		v = contentView.findViewById(R.id.float_top);
		rl = (RelativeLayout.LayoutParams) v.getLayoutParams();
		rl.height = this.top + y;
		v.setLayoutParams(rl);

		// INVISIBLE keeps the arrow's space, so the layout is the same with or without the arrow.
		contentView.findViewById(R.id.float_trig).setVisibility(
				hasArrow ? View.VISIBLE : View.INVISIBLE);

		show();

		// With no content set, nothing animates on entry.
		if (enterAnimation != null && realContentView != null) {
			realContentView.startAnimation(enterAnimation);
		}
	}

	public void dismiss() {
		if (exitAnimation != null && realContentView != null) {
			realContentView.startAnimation(exitAnimation);
		} else {
			super.dismiss();
		}
	}
}
