/*
 * Builds a dialog without showing it; its content is a vertical column made in code, holding the
 * picture, an optional button and the 关闭 text. The three public builders differ only in theme and
 * in whether outside listeners are passed; all of them go through build. A tap that leaves the
 * popup dismisses the dialog before it opens a link or calls a listener.
 */
package com.dianping.utils;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.dppos.R;
import com.dianping.model.ButtonAd;
import com.dianping.model.ToastAd;
import com.squareup.picasso.Picasso;

/**
 * 运营位资源弹窗: the popups of a tab page's operation ad (a ToastAd): its picture (a tap opens
 * its link), its button when it has one (btnLogic 1 opens btnUrl) and a close mark. The full-screen
 * mask covers the screen; the mask and the plain dialog float over it.
 */
public class TabActDialogUtils {

    public Dialog buildFullScreenDlg(ToastAd toastAd, MerchantTabActivity activity) {
        return build(toastAd, activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, null, null);
    }

    /**
     * Uses the same theme as buildNormalDlg; the only difference is that no outside listeners are
     * attached.
     */
    public Dialog buildNormalMaskDlg(ToastAd toastAd, MerchantTabActivity activity) {
        return build(toastAd, activity, R.style.DialogTheme_Pop, null, null);
    }

    /** The plain dialog; the listeners, when given, also hear a tap on the button and on the close mark. */
    public Dialog buildNormalDlg(ToastAd toastAd, MerchantTabActivity activity, View.OnClickListener onButton, View.OnClickListener onClose) {
        return build(toastAd, activity, R.style.DialogTheme_Pop, onButton, onClose);
    }

    private Dialog build(final ToastAd toastAd, final MerchantTabActivity activity, int theme,
                         final View.OnClickListener onButton, final View.OnClickListener onClose) {
        final Dialog dialog = new Dialog(activity, theme);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);

        ImageView picture = new ImageView(activity);
        picture.setAdjustViewBounds(true);
        // Without a pic or a picUrl, the ImageView stays empty but is still added and still reacts
        // to taps.
        if (toastAd.pic != null && !TextUtils.isEmpty(toastAd.pic.picUrl)) {
            Picasso.with(activity).load(toastAd.pic.picUrl).into(picture);
        }
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no jumpUrl does nothing, and the dialog stays open.
                if (toastAd.pic != null && !TextUtils.isEmpty(toastAd.pic.jumpUrl)) {
                    dialog.dismiss();
                    IntentUtils.openUrl(activity, toastAd.pic.jumpUrl);
                }
            }
        });
        content.addView(picture);

        final ButtonAd buttonAd = toastAd.button;
        // Both conditions are needed: a true hasBtn with a null button adds no button.
        if (toastAd.hasBtn && buttonAd != null) {
            Button button = new Button(activity);
            button.setText(buttonAd.btnValue);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any button tap closes the dialog, even when btnLogic is not 1 or btnUrl is
                    // empty. onButton runs after any link has been opened.
                    dialog.dismiss();
                    if (buttonAd.btnLogic == 1 && !TextUtils.isEmpty(buttonAd.btnUrl)) {
                        IntentUtils.openUrl(activity, buttonAd.btnUrl);
                    }
                    if (onButton != null) {
                        onButton.onClick(v);
                    }
                }
            });
            content.addView(button);
        }

        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close mark always closes the dialog, whether or not onClose is given.
                dialog.dismiss();
                if (onClose != null) {
                    onClose.onClick(v);
                }
            }
        });
        content.addView(close);

        // The caller must call show(); build never shows the dialog.
        dialog.setContentView(content);
        return dialog;
    }
}
