/*
 * Shows a full-screen pop-up holding a network image and an optional bottom action button. The
 * constructor inflates the layout and wires two hooks. Any touch that reaches the root view
 * dismisses the dialog and calls the registered dismiss listener. A failed image load dismisses
 * the dialog and, when an element id was set, records a "view" statistics event under that id.
 * Callers set the image URL, button text, visibility and click listeners through the setters; the
 * back key and outside taps do not close the dialog.
 */
package com.dianping.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianping.base.widget.NetworkImageView;
import com.dianping.dppos.R;
import com.dianping.utils.ScreenUtils;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaButton;
import com.meituan.android.paladin.b;

public class FullScreenDialog extends Dialog {
    public interface OnFullScreenDialogDismissListener {
        void onFullScreenDialogDismiss();
    }

    private View dialogView;
    private NetworkImageView contentView;
    private NovaButton actionBtn;

    private String loadErrorElementId;

    private OnFullScreenDialogDismissListener onFullScreenDialogDismissListener;
    private View.OnClickListener onContentImgClickListener;

    static {
        b.a("a15bacf7944500cf4d86e6fead5fca57");
    }

    public FullScreenDialog(Context context) {
        super(context, R.style.DialogTheme_Pop);
        this.setupView();
    }

    /**
     * FIT_XY stretches the image to fill both directions, ignoring its aspect ratio. The cast
     * requires the image view's layout params to be LinearLayout params, or it throws
     * ClassCastException.
     */
    public void setInnerImageViewFull() {
        this.contentView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.contentView.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        this.contentView.setLayoutParams(params);
    }

    private void setupView() {
        this.dialogView = View.inflate(this.getContext(), b.a(R.layout.fullscreen_dialog), null);
        this.dialogView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The isShowing check only guards dismiss(). The listener below is called on every
                // touch event delivered here, whether or not the dialog was still open.
                if (FullScreenDialog.this.isShowing()) {
                    dismiss();
                }
                if (onFullScreenDialogDismissListener != null) {
                    onFullScreenDialogDismissListener.onFullScreenDialogDismiss();
                }
                // Returning false leaves the event unconsumed, so the root view's own touch
                // handling still runs.
                return false;
            }
        });

        this.actionBtn = (NovaButton) this.dialogView.findViewById(R.id.dlg_bottom_button);
        this.contentView = (NetworkImageView) this.dialogView.findViewById(R.id.dlg_content);
        this.contentView.setLoadChangeListener(new OnLoadChangeListener() {
            @Override
            public void onImageLoadStart() {
            }

            @Override
            public void onImageLoadSuccess(Bitmap bitmap) {

            }

            @Override
            public void onImageLoadFailed() {
                // A failed load closes the dialog so an empty pop-up is not left on screen. The
                // dismiss listener is not called on this path.
                if (FullScreenDialog.this.isShowing()) {
                    dismiss();
                }
                // A null or empty element id skips the statistics event, so failures are only
                // recorded when a caller opted in.
                if (!TextUtils.isEmpty(loadErrorElementId)) {
                    GAHelper.instance().contextStatisticsEvent(FullScreenDialog.this.getContext(), loadErrorElementId, null, "view");
                }
            }
        });

        // The content size is fixed to the screen width and height in pixels, read once when the
        // dialog is constructed.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(this.getContext()), ScreenUtils.getScreenHeight(this.getContext()));

        this.setContentView(this.dialogView, lp);
        // With both disabled, the dialog closes only through the root touch listener, a failed
        // image load, or an explicit dismiss from caller code.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Read only when an image load fails. Pass null or an empty string to turn the failure event
     * off.
     */
    public void setImageLoadErrorElementId(String elementId) {
        loadErrorElementId = elementId;
    }

    /**
     * Loading starts immediately. If it fails, the listener set in setupView dismisses the dialog,
     * even if it has not been shown yet.
     */
    public void setImageUrl(String imageUrl) {
        this.contentView.setImage(imageUrl);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
     */
    public void setActionBtnVisible(boolean isVisible) {
        this.actionBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setActionBtnValue(String actionBtnValue) {
        this.actionBtn.setText(actionBtnValue);
    }

    public void setActionBtnClickListener(View.OnClickListener onClickListener) {
        this.actionBtn.setOnClickListener(onClickListener);
    }

    /**
     * Setting a click listener also makes the image clickable, so its touches are handled by the
     * image and not by the root view's dismiss listener.
     */
    public void setOnContentImgClickListener(View.OnClickListener onClickListener) {
        this.contentView.setOnClickListener(onClickListener);
    }

    /**
     * Stored by reference and read on each touch, so it can be replaced or cleared with null at
     * any time.
     */
    public void setFullScreenDialogDismissListener(OnFullScreenDialogDismissListener onFullScreenDialogDismissListener) {
        this.onFullScreenDialogDismissListener = onFullScreenDialogDismissListener;
    }
}
