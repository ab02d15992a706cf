/*
 * Builds its content in code: a vertical, centred column with the image from the given resource
 * above the message text, set as the dialog's view in the constructor.
 */
package com.meituan.android.paybase.dialog.progressdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The pay base's progress dialog: a picture (its drawable resource) over a line of text. */
public class MTProgressDialog extends Dialog {

    public MTProgressDialog(Context context, int resId, String message) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(context);
        image.setImageResource(resId);
        content.addView(image);
        TextView text = new TextView(context);
        text.setText(message);
        content.addView(text);
        // The content is fixed once constructed; this class offers no way to change the image or
        // text later.
        setContentView(content);
    }
}
