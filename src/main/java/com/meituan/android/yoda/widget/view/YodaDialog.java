/*
 * Builds the verification's dialogs in code, with no layout resources. The constructor wraps a
 * caller's view and gives it a minimum size from dp values. The Builder only stores text, sizes
 * and listeners. prepare turns them into a fresh non-cancelable Dialog with a title, a message and
 * an end-aligned button row. show calls prepare before showing, so changes made after an earlier
 * show take effect.
 */
package com.meituan.android.yoda.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.util.DisplayUtils;

/**
 * The verification's dialogs: a given content view in a dialog of the given size (dp), or, through
 * the Builder, a message with up to two buttons (the negative one first).
 */
public class YodaDialog extends Dialog {

    public YodaDialog(Activity activity, int widthDp, int heightDp, View content, int style) {
        super(activity, style);
        setContentView(content);
        // The minimum size is set on the view itself, converted from dp and truncated to whole
        // pixels by the cast.
        content.setMinimumWidth((int) DisplayUtils.dpToPx(widthDp));
        content.setMinimumHeight((int) DisplayUtils.dpToPx(heightDp));
    }

    /** A message dialog; set it up, prepare it (builds it again), show it. */
    public static class Builder {

        private final Activity activity;
        /**
         * Null until prepare runs; each prepare replaces it with a new dialog.
         */
        private Dialog dialog;
        private String title;
        private int titleVisibility = View.VISIBLE;
        private String message;
        private int messageSize = 15;
        private String positive;
        /**
         * Set only together with positive, so a button that appears always has the size its setter
         * gave.
         */
        private int positiveSize;
        private View.OnClickListener positiveListener;
        private String negative;
        private int negativeSize;
        private View.OnClickListener negativeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleVisibility(int visibility) {
            this.titleVisibility = visibility;
            return this;
        }

        /** The message, in sizeSp. */
        public Builder setMessage(String message, int sizeSp) {
            this.message = message;
            this.messageSize = sizeSp;
            return this;
        }

        public Builder setPositiveButton(String text, int sizeSp, View.OnClickListener listener) {
            this.positive = text;
            this.positiveSize = sizeSp;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, int sizeSp, View.OnClickListener listener) {
            this.negative = text;
            this.negativeSize = sizeSp;
            this.negativeListener = listener;
            return this;
        }

        /** Builds the dialog from what is set now (a shown one is closed first). */
        public Builder prepare() {
            // Closes a dialog from an earlier prepare that is still showing before the reference
            // to it is replaced.
            dismiss();
            Context context = activity;
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) DisplayUtils.dpToPx(16);
            content.setPadding(padding, padding, padding, padding);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            // A null title hides the view whatever visibility was set.
            titleView.setVisibility(title == null ? View.GONE : titleVisibility);
            content.addView(titleView);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSize);
            content.addView(messageView);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            // The negative button is added first, so it sits before the positive one in the
            // end-aligned row.
            addButton(buttons, negative, negativeSize, negativeListener);
            addButton(buttons, positive, positiveSize, positiveListener);
            content.addView(buttons);
            dialog = new Dialog(context);
            // Back presses and outside touches do not close it, and nothing here closes it on a
            // button click, so a listener that should close it has to call dismiss.
            dialog.setCancelable(false);
            dialog.setContentView(content);
            return this;
        }

        private void addButton(LinearLayout buttons, String text, int sizeSp, View.OnClickListener listener) {
            // A button is added only when its text was set; with neither set, the row stays empty.
            if (text == null) {
                return;
            }
            Button button = new Button(buttons.getContext());
            button.setText(text);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            button.setOnClickListener(listener);
            buttons.addView(button);
        }

        public void show() {
            prepare();
            // The dialog is built even when the activity is finishing, but it is shown only if the
            // activity is not finishing.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }

        public void dismiss() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        public boolean isShowing() {
            // False before the first prepare as well as after dismissal.
            return dialog != null && dialog.isShowing();
        }

        /**
         * Null until prepare or show has run.
         */
        public Dialog getDialog() {
            return dialog;
        }
    }
}
