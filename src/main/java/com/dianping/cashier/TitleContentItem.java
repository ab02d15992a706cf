package com.dianping.cashier;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One line of the product's details on the pay page: a title and its content beside it. */
public class TitleContentItem extends LinearLayout {

    private final TextView title;
    private final TextView content;

    public TitleContentItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.title_content_item, this, true);
        title = (TextView) findViewById(R.id.title_content_title);
        content = (TextView) findViewById(R.id.title_content_content);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setContent(String text) {
        content.setText(text);
    }
}
