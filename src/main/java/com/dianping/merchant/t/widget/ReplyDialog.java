/*
 * Full-screen dialog where a merchant writes a reply of 15 to 500 characters to a review and posts
 * it through the hosting comments activity. The static show builds a new dialog through Builder
 * and keeps it in a static field; close and onDetachedFromWindow both act on that field. Builder
 * owns the views, the length filter and counter, and the request callbacks. A send with enough
 * text posts once; success closes the dialog and asks the activity to refresh, while failure keeps
 * it open and shows the server's message.
 */
package com.dianping.merchant.t.widget;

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
import com.dianping.merchant.t.activity.CommentsDetailActivity;

public class ReplyDialog extends Dialog {

    /**
     * Holds the review ids and the pending request. It keeps no reference to the dialog it
     * creates, so it closes the dialog through the static close.
     */
    public static class Builder implements View.OnClickListener, FullRequestHandle<MApiRequest, MApiResponse> {

        EditText et_content;
        MApiRequest replyReq;
        TextView tv_text_num_tip;

        private int reviewId;
        private int reviewSource;
        private String dealGroupId;
        /**
         * Nothing here changes it, so every dialog can be cancelled with the back key.
         */
        private boolean cancelable = true;


        private CommentsDetailActivity context;

        public Builder(CommentsDetailActivity context) {
            this.context = context;
        }

        private ReplyDialog create(final int reviewId, final int reviewSource, final String dealGroupId) {
            this.reviewId = reviewId;
            this.reviewSource = reviewSource;
            this.dealGroupId = dealGroupId;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Built with CustomDialogTheme; only the themed private constructor is used.
            final ReplyDialog dialog = new ReplyDialog(context, R.style.CustomDialogTheme);// 创建自定义样式dialog
            View layout = inflater.inflate(R.layout.pop_reply, null);
            initView(layout);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        private void initView(View view) {
            tv_text_num_tip = (TextView) view.findViewById(R.id.tv_text_num_tip);
            et_content = (EditText) view.findViewById(R.id.et_content);
            view.findViewById(R.id.btn_cancel).setOnClickListener(this);
            view.findViewById(R.id.btn_send).setOnClickListener(this);

            et_content.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Length after the edit is the current length, minus the replaced span, plus
                    // the inserted text. With 498 characters, pasting 5 gives 503, so the whole
                    // insertion is rejected with a toast instead of being cut short. Returning
                    // null accepts the edit as typed.
                    if (dest.length() - (dend - dstart) + (end - start) > 500) {
                        Toast.makeText(context, "回应数字最多为500个字", Toast.LENGTH_SHORT).show();
                        return "";
                    }
                    return null;
                }
            }});

            et_content.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The counter shows the trimmed length, the same measure send checks against
                    // its minimum of 15.
                    tv_text_num_tip.setText("最少输入15个字" + s.toString().trim().length() + "/500");
                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    close();
                    break;
                case R.id.btn_send:
                    send();
                    break;
            }
        }

        private void send() {

            // Leading and trailing spaces do not count, so 14 characters padded with spaces is
            // still rejected.
            if (et_content.getText().toString().trim().length() < 15) {
                Toast.makeText(context, "回应字数最少为15个字", Toast.LENGTH_SHORT).show();
                return;
            }

            // While a request is pending further taps are ignored, so only one reply is sent.
            if (replyReq != null) {
                return;
            }
            // Fields go as name-value pairs. reviewId and reviewSource are turned into strings,
            // and dealGroupId is sent as given.
            replyReq = context.mapiPost("http://api.merchant.example/shopmanage/app/addmerchantreply.mp", this, "replybody", et_content.getText().toString().trim(), "reviewsource", "" + reviewSource, "reviewid", "" + reviewId,"dealgroupid",dealGroupId);
            context.mapiService().exec(replyReq, this);
        }


        @Override
        public void onRequestStart(MApiRequest req) {

        }

        @Override
        public void onRequestProgress(MApiRequest req, int count, int total) {

        }

        @Override
        public void onRequestFinish(MApiRequest req, MApiResponse resp) {
            // Only the tracked request is handled. The dialog is closed through the static field,
            // then the activity's onPullToRefresh is called.
            if (req == replyReq) {
                replyReq = null;
                close();
                context.showShortToast("回复成功");
                context.onPullToRefresh();
            }
        }

        @Override
        public void onRequestFailed(MApiRequest req, MApiResponse resp) {
            if (req == replyReq) {
                replyReq = null;
                // The dialog stays open with the typed text, and clearing replyReq lets the next
                // tap send again.
                context.showShortToast(resp.message().content());
            }
        }

    }

    @Override
    public void show() {
        // After showing, the window is stretched to match its parent in both directions.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

    }

    /**
     * The dialog most recently made by show; close and onDetachedFromWindow act on it.
     */
    private static Dialog dialog;

    public static void show(final CommentsDetailActivity context, final int reviewId, final int reviewSource, final String dealGroupId) {
        Builder builder = new Builder(context);
        // The stored reference is cleared when the activity is finishing and the dialog is never
        // shown.
        dialog = builder.create(reviewId, reviewSource, dealGroupId);
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            dialog = null;
            return;
        }

        dialog.show();

    }

    public static void close() {
        // Does nothing when no dialog exists or it is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private ReplyDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field is cleared only if it still points at this dialog, so a newer dialog stays
        // reachable by close.
        if (dialog == this) {
            dialog = null;
        }
    }

    private ReplyDialog(Context context) {
        super(context);
    }
}
