package com.meituan.android.wallet.widget.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.library.R;

/**
 * A row that shows a sum the page loads: its title, and a spinner until the sum comes. When the
 * load failed (a hint shows instead), a tap asks the page to load again.
 */
public class WalletSimpleTextItem extends LinearLayout {

    /** The page that loads the row's sum again. */
    public interface WithdrawRefresh {
        void onRefresh();
    }

    private final TextView title;
    private final TextView content;
    private final View progress;

    public WalletSimpleTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.wallet__simple_text_item, this, true);
        title = (TextView) findViewById(R.id.wallet_text_item_title);
        content = (TextView) findViewById(R.id.wallet_text_item_content);
        progress = findViewById(R.id.wallet_text_item_progress);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.length() == 0 && progress.getVisibility() != View.VISIBLE
                        && getContext() instanceof WithdrawRefresh) {
                    ((WithdrawRefresh) getContext()).onRefresh();
                }
            }
        });
    }

    public void setTitleName(int resId) {
        title.setText(resId);
    }

    public void setContentText(String text) {
        progress.setVisibility(View.GONE);
        content.setText(text);
    }

    public void setContentTextHint(String hint) {
        progress.setVisibility(View.GONE);
        content.setHint(hint);
    }

    public void setProgressBar() {
        progress.setVisibility(View.VISIBLE);
    }

    public void clearEditText() {
        content.setText("");
        content.setHint("");
    }
}
