package com.sankuai.network.debug.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the domain debug screen: the business name (the view's content description) and the
 * domain to use instead of its host, which can be edited; empty means none.
 */
public class DebugDomainItem extends LinearLayout {

    private final EditText domainView;

    public DebugDomainItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TextView label = new TextView(context);
        label.setText(getContentDescription());
        label.setMinWidth((int) (96 * context.getResources().getDisplayMetrics().density));
        addView(label);
        domainView = new EditText(context);
        domainView.setSingleLine(true);
        domainView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        domainView.setHint("http://host:port/");
        addView(domainView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setDomain(String domain) {
        domainView.setText(domain == null ? "" : domain);
    }

    /** The edited domain, or null when empty. */
    public String getCurrentDomain() {
        String d = domainView.getText().toString().trim();
        return d.isEmpty() ? null : d;
    }
}
