/*
 * Shows a full-screen dialog in which a merchant writes a reply to one review. The static show
 * builds the dialog through Builder.create and keeps it in the static field dialog. close
 * dismisses whatever is stored there, and onDetachedFromWindow clears the field when the detaching
 * dialog is the stored one. Builder owns the views, enforces a 15 to 500 character reply and sends
 * it through the activity's request helpers. On success it closes the dialog, shows a toast and
 * tells the activity to refresh.
 */
package com.dianping.merchant.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.reputation.CommentsDetailActivity;
import com.meituan.android.paladin.b;

public class ReplyDialog extends Dialog {

    static {
        b.a("c4266796adff85daada4c56935003d02");
    }

    /**
     * The constructors are private, so instances come only from Builder.create.
     */
    private ReplyDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        // The window is made full-screen every time the dialog is shown.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    private ReplyDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field is cleared only when it still refers to this dialog, so a newer dialog stored
        // by a later show is not lost.
        if (dialog == this) {
            dialog = null;
        }
    }

    /**
     * There is one shared reference for all callers. A new show replaces it without dismissing a
     * dialog that is already open.
     */
    private static Dialog dialog;

    public static void show(CommentsDetailActivity context, int reviewid, int reviewsource, String dealgroupid) {
        // The dialog is created and stored before the finishing check. If it is never shown,
        // the stored reference is cleared so close() does nothing.
        dialog = new Builder(context).create(reviewid, reviewsource, dealgroupid);
        if (context instanceof Activity && context.isFinishing()) {
            dialog = null;
            return;
        }
        dialog.show();
    }

    public static void close() {
        // The isShowing check means close does nothing when no dialog is visible.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A single Builder both handles the two buttons and receives the reply request's callbacks for
     * the dialog it created.
     */
    public static class Builder implements View.OnClickListener, FullRequestHandle<MApiRequest, MApiResponse> {

        EditText et_content;
        TextView tv_text_num_tip;

        private int reviewId, reviewSource;
        private String dealGroupId;
        MApiRequest replyReq;

        /**
         * Nothing shown ever changes this, so the dialog can always be dismissed with back.
         */
        private boolean cancelable = true;

        private CommentsDetailActivity context;

        public Builder(CommentsDetailActivity context) {
            this.context = context;
        }

        /**
         * The ids are kept for send(), and the views are wired before the layout becomes the
         * dialog's content.
         */
        private ReplyDialog create(int reviewId, int reviewSource, String dealGroupId) {
            this.reviewId = reviewId;
            this.reviewSource = reviewSource;
            this.dealGroupId = dealGroupId;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ReplyDialog dialog = new ReplyDialog(context, R.style.CustomDialogTheme);
            View layout = inflater.inflate(b.a(R.layout.pop_reply), null);
            initView(layout);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        private void initView(View layout) {
            tv_text_num_tip = (TextView) layout.findViewById(R.id.tv_text_num_tip);
            et_content = (EditText) layout.findViewById(R.id.et_content);
            layout.findViewById(R.id.btn_cancel).setOnClickListener(this);
            layout.findViewById(R.id.btn_send).setOnClickListener(this);
            et_content.setFilters(new InputFilter[] { new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // reject input that would exceed 500 characters
                    if (et_content.length() - (dend - dstart) + source.length() > 500) {
                        Toast.makeText(context, "回应数字最多为500个字", Toast.LENGTH_SHORT).show();
                        return "";
                    }
                    return null;
                }
            } });
            et_content.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The counter shows the trimmed length, so spaces at either end are not
                    // counted, while the filter above counts them.
                    tv_text_num_tip.setText("最少输入15个字" + s.toString().trim().length() + "/500");
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_cancel) {
                // Cancel acts through the static close, on whatever dialog is currently stored.
                ReplyDialog.close();
            } else if (v.getId() == R.id.btn_send) {
                send();
            }
        }

        private void send() {
            // The minimum is checked on trimmed text, which is also the text that gets sent.
            if (et_content.getText().toString().trim().length() < 15) {
                Toast.makeText(context, "回应字数最少为15个字", Toast.LENGTH_SHORT).show();
                return;
            }
            // While a request is pending further taps are ignored, so only one reply is sent.
            if (replyReq != null) {
                return;
            }
            // The request goes through the activity's helpers with name/value pairs, and the
            // numeric ids are turned into strings.
            replyReq = context.mapiPost("https://api.merchant.example/shopmanage/app/addmerchantreply.mp", this, "replybody", et_content.getText().toString().trim(), "reviewsource", reviewSource + "", "reviewid", reviewId + "", "dealgroupid", dealGroupId);
            context.mapiService().exec(replyReq, this);
        }

        @Override
        public void onRequestStart(MApiRequest request) {
        }

        @Override
        public void onRequestFinish(MApiRequest request, MApiResponse response) {
            if (request == replyReq) {
                // The pending marker is cleared first so a later send is allowed. The dialog is
                // then closed and the activity's list is reloaded to show the reply.
                replyReq = null;
                ReplyDialog.close();
                context.showShortToast("回复成功");
                context.onPullToRefresh();
            }
        }

        @Override
        public void onRequestFailed(MApiRequest request, MApiResponse response) {
            if (request == replyReq) {
                replyReq = null;
                // On failure the dialog stays open with its text so the reply can be sent again,
                // and the response's message is shown.
                context.showShortToast(response.message().content());
            }
        }

        @Override
        public void onRequestProgress(MApiRequest request, int progress, int total) {

        }
    }
}
