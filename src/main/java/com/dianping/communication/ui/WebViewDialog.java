/*
 * Shows a non-cancelable dialog whose web view loads the page named by the "url" argument, and
 * logs a view event and click events to the "cbg" statistics channel. Confirming hands the
 * "agreementCode" argument to a DialogPresenter, which reports back through close() or error().
 * Cancelling or pressing back finishes the host activity instead of only dismissing the dialog.
 * The dialog is sized in onStart to the full screen width and four fifths of its height.
 */
package com.dianping.communication.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dianping.communication.presenter.DialogPresenter;
import com.dianping.communication.utils.ToastUtils;
import com.dianping.communication.view.IBusinessDialogView;
import com.dianping.dppos.R;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

public class WebViewDialog extends DialogFragment implements IBusinessDialogView{

    /**
     * Created in onCreateView, before the confirm listener that uses it can fire.
     */
    DialogPresenter presenter;
    String url;
    /**
     * Stays 0 when the arguments hold no "agreementCode", since Bundle.getInt defaults to 0.
     */
    int agreementCode;

    static {
        com.meituan.android.paladin.b.a("4012798ab7a71bfc6d8e731a5eab8db5");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String pageInfoKey = AppUtil.generatePageInfoKey(this);
        // Logged each time the view is created, so a recreated fragment logs the view again.
        Statistics.getChannel("cbg").writeModelView(pageInfoKey, "b_cbg_4jzjhsme_mv", null, "c_klntexcw");
        presenter = new DialogPresenter(this);
        View dialogView = LayoutInflater.from(getActivity()).inflate(com.meituan.android.paladin.b.a(R.layout.dialog_fragment_webview),container,false);
        dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pageInfoKey = AppUtil.generatePageInfoKey(WebViewDialog.this);
                Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "b_cbg_fx4lx96n_mc", null, "c_klntexcw");
                // The code is read at click time, so it holds the value set from the arguments
                // further down in onCreateView.
                presenter.requestAndClose(agreementCode);
            }
        });

        dialogView.findViewById(R.id.cacel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked because a detached fragment returns null from getActivity().
                if(getActivity()!=null) {
                    String pageInfoKey = AppUtil.generatePageInfoKey(WebViewDialog.this);
                    Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "b_cbg_e4z2z3gn_mc", null, "c_klntexcw");
                    getActivity().finish();
                }
            }
        });

        WebView webView = (WebView)dialogView.findViewById(R.id.webview);
        if(getArguments()!=null){
            Bundle arg = getArguments();
            url = arg.getString("url");
            agreementCode = arg.getInt("agreementCode");
            // A missing or empty url leaves the web view blank, but the buttons still work.
            if(!TextUtils.isEmpty(url)){
                webView.loadUrl(url);
            }
        }
        return dialogView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Non-cancelable, so neither back nor an outside touch dismisses the dialog on its
            // own; the key listener below handles back instead.
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the down event of back is handled, so the activity finishes once per
                    // press; the up event falls through and does nothing on a non-cancelable
                    // dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        //finish on back
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        return true;
                    } else {
                        return false; // pass on to be processed as normal
                    }
                }
            });
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (getActivity() != null) {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                if (dialog.getWindow() != null) {
                    // Integer arithmetic multiplies before dividing: on a 1080x1920 screen the
                    // dialog becomes 1080x1536.
                    dialog.getWindow().setLayout(displayMetrics.widthPixels, displayMetrics.heightPixels * 4 / 5);
                }
            }
        }
    }

    @Override
    public void close() {
        // Called by the presenter once the confirm request has finished.
        dismiss();
    }

    @Override
    public void error(String error) {
        // On error the dialog stays open, so the user can confirm again.
        ToastUtils.showLongToast(getActivity(),error);
    }
}
