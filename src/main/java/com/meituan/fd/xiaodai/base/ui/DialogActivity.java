/*
 * Confirm dialog implemented as an activity. startActivity passes the message and button labels as
 * extras and starts it for a result. onCreate hides any button whose label is empty and sizes the
 * window to 80% of the display width. A button tap sets RESULT_CANCELED or RESULT_OK before
 * finishing. Back presses are ignored, so the buttons are the way to close it.
 */
package com.meituan.fd.xiaodai.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class DialogActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView txt_cancel;
    private TextView txt_ok;
    private TextView txt_message;
    private String title;
    private String message;
    private String cancelStr;
    private String okStr;

    static {
        b.a("d5623f55773d5b27e4724fd1f241052b");
    }

    /**
     * The caller gets the outcome in its onActivityResult under requestCode. CLEAR_TOP clears
     * activities above an existing DialogActivity in the task, and without SINGLE_TOP that
     * instance is recreated with the new extras.
     */
    public static void startActivity(Activity context, String title, String message, String cancelStr,
            String okStr, int requestCode) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("cancelStr", cancelStr);
        intent.putExtra("okStr", okStr);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.xiaodai_base_activity_base_dialog));

        txt_cancel = findViewById(R.id.txt_cancel);
        txt_ok = findViewById(R.id.txt_ok);
        txt_message = findViewById(R.id.txt_message);

        title = getIntent().getStringExtra("title");
        message = getIntent().getStringExtra("message");
        cancelStr = getIntent().getStringExtra("cancelStr");
        okStr = getIntent().getStringExtra("okStr");

        // A null or empty label hides its button, so passing only okStr gives a single-button
        // dialog; with both labels empty no button is shown.
        if (TextUtils.isEmpty(cancelStr)) {
            txt_cancel.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(okStr)) {
            txt_ok.setVisibility(View.GONE);
        }

        txt_message.setText(message);
        txt_cancel.setText(cancelStr);
        txt_ok.setText(okStr);

        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is 80% of the display width, truncated to int: a 1080 px wide display gives 864
        // px.
        lp.width = (int) (d.getWidth() * 0.8);
        getWindow().setAttributes(lp);

        txt_cancel.setOnClickListener(this);
        txt_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are registered; the result is set before finish so it reaches the
        // caller.
        if (v.getId() == R.id.txt_cancel) {
            setResult(RESULT_CANCELED);
        } else if (v.getId() == R.id.txt_ok) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * 屏蔽返回键，只能通过按钮关闭
     */
    @Override
    public void onBackPressed() {
    }
}
