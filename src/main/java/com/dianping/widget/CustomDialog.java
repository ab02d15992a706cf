/*
 * Shows a modal pop-up with an image, a close button and an optional action button, three quarters
 * of the screen width wide. The layout is inflated once in the constructor, and callers fill it
 * through the setters before showing it. The image height starts at an 8:9 placeholder ratio and
 * is recomputed from the bitmap once it loads. The close button reports a cancel to the listener,
 * while the action button reports a dismiss and, when LXBid and LXCid are both set, sends a
 * model-click statistic with LXValLab.
 */
package com.dianping.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dianping.base.widget.NetworkImageView;
import com.dianping.dppos.R;
import com.dianping.utils.DimensionUtils;
import com.dianping.utils.ScreenUtils;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.util.Map;

public class CustomDialog extends Dialog {
    private NetworkImageView contentView;
    private Button operateBtn;
    private View containerView;
    private String btnClickedElementId;
    private String loadErrorElementId;

    /**
     * Read only by the action button's click statistic, which is sent only when LXBid and LXCid
     * are both non-empty.
     */
    private Map<String, Object> LXValLab;
    private String LXBid;
    private String LXCid;

    private OnCustomDialogDismissListener onCustomDialogDismissListener;

    static {
        b.a("2e701f01ae649b0fc8c3e144588257be");
    }

    public CustomDialog(Context context) {
        super(context, R.style.DialogTheme_Pop);
        setupView();
    }

    /**
     * Changes only the height in the image view's existing layout params, keeping the width the
     * layout gives it.
     */
    private void setImageScale(int imageHeight) {
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        lp.height = imageHeight;
        contentView.setLayoutParams(lp);
    }

    private void setupView() {

        // This local contentView is the inflated root; the image view is kept in the field
        // this.contentView.
        View contentView = View.inflate(getContext(), b.a(R.layout.normal_dlg), null);
        containerView = contentView.findViewById(R.id.dlg_container);
        contentView.findViewById(R.id.dlg_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing and the cancel callback both happen only while the dialog is showing,
                // so a repeated tap reports nothing more.
                if (isShowing()) {
                    dismiss();
                    if (onCustomDialogDismissListener != null) {
                        onCustomDialogDismissListener.onCustomDialogCancel();
                    }
                }
            }
        });
        this.contentView = (NetworkImageView) contentView.findViewById(R.id.dlg_content);
        int dialogWidth = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.75);
        // Example: on a 1080 px wide screen the dialog is 810 px; if 15 dp is 45 px, the image
        // width is 720 px and its starting height 640 px.
        int imageWidth = dialogWidth - DimensionUtils.dip2px(getContext(), 15.0f) * 2;
        setImageScale((int) (8.0f / 9.0f * imageWidth));
        this.contentView.setLoadChangeListener(new OnLoadChangeListener() {
            @Override
            public void onImageLoadStart() {
            }

            @Override
            public void onImageLoadFailed() {
                if (!TextUtils.isEmpty(loadErrorElementId)) {
                    GAHelper.instance().contextStatisticsEvent(getContext(), loadErrorElementId, null, Integer.MAX_VALUE, "view");
                }
            }

            @Override
            public void onImageLoadSuccess(Bitmap bitmap) {
                if (bitmap != null) {
                    // Keeps the bitmap's aspect ratio at the fixed image width: a 600 by 400
                    // bitmap gives a scale of 0.667 and, at a 720 px width, a height of 480 px.
                    float scale = (float) bitmap.getHeight() / bitmap.getWidth();
                    int imageHeight = (int) (imageWidth * scale);
                    setImageScale(imageHeight);
                }
            }
        });

        operateBtn = (Button) contentView.findViewById(R.id.operate_btn);
        operateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the close button, the dismiss callback and the statistic run even when
                // the dialog was no longer showing.
                if (isShowing()) {
                    dismiss();
                }
                if (onCustomDialogDismissListener != null) {
                    onCustomDialogDismissListener.onCustomDialogDismiss();
                }
                if (!TextUtils.isEmpty(LXBid) && !TextUtils.isEmpty(LXCid)) {
                    String page = AppUtil.generatePageInfoKey(getContext());
                    Statistics.getChannel("cbg").writeModelClick(page, LXBid, LXValLab, LXCid);
                }
            }
        });
        setContentView(contentView, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back presses and outside touches cannot close the dialog, so only the two buttons
        // dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setDialogBgColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                ((GradientDrawable) containerView.getBackground()).setColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void setImageLoadErrorElementId(String id) {
        this.loadErrorElementId = id;
    }

    public void setImageUrl(String imageUrl) {
        contentView.setImage(imageUrl);
    }

    public void setLocalDrawable(Drawable drawable) {
        contentView.setLocalDrawable(drawable);
    }

    public void setBtnContent(String btnContent) {
        // An empty or null label hides the button instead of showing a blank one.
        if (!TextUtils.isEmpty(btnContent)) {
            operateBtn.setText(btnContent);
            operateBtn.setVisibility(View.VISIBLE);
        } else {
            operateBtn.setVisibility(View.GONE);
        }
    }

    public void setBtnVisible(boolean isVisible) {
        operateBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setBtnClickedElementId(String id) {
        this.btnClickedElementId = id;
    }

    public void setLXValLab(Map<String, Object> LXValLab) {
        this.LXValLab = LXValLab;
    }

    public void setCustomDialogDismissListener(OnCustomDialogDismissListener listener) {
        this.onCustomDialogDismissListener = listener;
    }

    public void setLXBid(String LXBid) {
        this.LXBid = LXBid;
    }

    public void setLXCid(String LXCid) {
        this.LXCid = LXCid;
    }

    public interface OnCustomDialogDismissListener {
        void onCustomDialogDismiss();
        void onCustomDialogCancel();
    }
}
