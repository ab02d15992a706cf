/*
 * The dialog style for type 2. Its content is built by createContainer, capped at max_height and
 * given min_height as its minimum. The content fills the root and is aligned by which space_*
 * margins were given. Those margins then become the root's padding.
 */
package com.dianping.picassomodule.fragments.dialog;

import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.dppos.R;

class CustomDialog extends DialogContainer implements DialogBehavior {

    static {
        com.meituan.android.paladin.b.a("502d41e868f6238d1b0cc42e5495fde7");
    }

    CustomDialog(@NonNull FragmentActivity activity, @NonNull DialogFragmentCreator fragmentCreator) {
        super(activity, fragmentCreator);
    }

    @Override
    protected void setContentLayout(FragmentActivity activity) {
        activity.setContentView(com.meituan.android.paladin.b.a(R.layout.pm_dialog_activity_custom_bg));
    }

    @Override
    protected View createContentView(Intent intent) {
        // The base constructor reads maxHeight and minHeight before it calls createContentView, so
        // both are set here. Either one may be -1 when absent.
        View contenView = createContainer(intent, maxHeight);
        contenView.setMinimumHeight(minHeight);
        return contenView;
    }

    @Override
    protected void addContentView(ViewGroup root, View container, Intent intent, Rect spaces) {
    /*
     * 上下边距都未设置: 内容居中
     * 上下边距都已设置: 动画方向为0时贴底, 为1时贴顶
     * 只设置了顶部边距: 贴顶; 只设置了底部边距: 贴底
     */
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // A margin counts as set when it is 0 or more, so 0 counts as set. For example,
        // space_top=20 with no space_bottom reaches the top-only branch and gets TOP.
        if (spaces.bottom < 0 && spaces.top < 0) {
            params.gravity = Gravity.CENTER;
        } else if (spaces.bottom >= 0 && spaces.top >= 0) {
            // When both margins are set and animDirection is 2 or 3, no branch matches and gravity
            // keeps its LayoutParams default.
            if (animDirection == 0) {
                params.gravity = Gravity.BOTTOM;
            } else if (animDirection == 1) {
                params.gravity = Gravity.TOP;
            }
        } else if (spaces.top >= 0) {//顶部边距
            params.gravity = Gravity.TOP;
        } else {//底部边距
            params.gravity = Gravity.BOTTOM;
        }

        root.addView(container, params);
        // Unset (negative) margins become 0 padding. For example, top=20 and bottom=-1 give top
        // padding 20 and bottom padding 0.
        root.setPadding(spaces.left > 0 ? spaces.left : 0, spaces.top > 0 ? spaces.top : 0, spaces.right > 0 ? spaces.right : 0, spaces.bottom > 0 ? spaces.bottom : 0);
    }

    @Override
    public void onTouchOutside(MotionEvent event) {
        if (isTouchOutside(event)) {
            activity.finish();
        }
    }

    @Override
    public void applyExitAnimation() {
        activity.overridePendingTransition(0, DialogAnimations.getExitAnim(animDirection));
    }
}
