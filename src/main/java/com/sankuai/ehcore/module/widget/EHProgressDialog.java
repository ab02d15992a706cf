/*
 * Modal loading dialog that spins a logo in 40-degree steps while it is shown. show() lets the
 * platform run onCreate, which inflates the layout and builds the repeating animator, and only
 * then starts that animator. dismiss() cancels the animator after closing the window. Both paths
 * catch window failures, so the animator calls still run; if onCreate never ran, the animator is
 * null and is skipped.
 */
package com.sankuai.ehcore.module.widget;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dianping.dppos.R;
import com.sankuai.ehcore.tools.EhLogger;

public class EHProgressDialog extends Dialog {

    static {
        com.meituan.android.paladin.b.a("");
    }

    private ValueAnimator animator;

    public EHProgressDialog(Context context) {
        super(context, R.style.eh_progress_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.meituan.android.paladin.b.a(R.layout.ehcore_dialog_progress));
        findViewById(R.id.progress_chry_loading).setVisibility(View.VISIBLE);
        View logo = findViewById(R.id.progress_chry_loading_logo);
        // Ten values over 450 ms give about 45 ms per step. Step 9 turns the logo 360 degrees, the
        // same as step 0, so the loop restarts without a jump.
        animator = ValueAnimator.ofInt(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        animator.addUpdateListener(animation -> rotateLogo(logo, animation));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(450);

        setCanceledOnTouchOutside(false);
    }

    // 每一帧把logo旋转40度
    static void rotateLogo(View logo, ValueAnimator v) {
        int progress = (Integer) v.getAnimatedValue();
        float rotate = progress * 40;
        logo.setRotation(rotate);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            EhLogger.logError(e.getMessage());
        }
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
            // 窗口已失效时忽略
        }
        if (animator != null) {
            animator.start();
        }
    }
}
