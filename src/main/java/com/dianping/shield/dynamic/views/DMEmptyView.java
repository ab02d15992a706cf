/*
 * Placeholder for an empty query result: it inflates its own layout into itself, starts with a
 * fixed default message, and picks one of two empty-state images according to
 * BrandUtils.isAlternateBrand(); setEmptyText can replace the message later.
 */
package com.dianping.shield.dynamic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.shield.dynamic.utils.BrandUtils;
import com.meituan.android.paladin.ResourceIds;

public class DMEmptyView extends LinearLayout {

    ImageView emptyImage;
    TextView emptyText;

    public DMEmptyView(Context context) {
        this(context, null);
    }

    public DMEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with this view as its root, so the image and the text can be
        // found on the next lines.
        inflate(context, ResourceIds.resolve(R.layout.pm_empty_view), this);
        emptyImage = (ImageView) findViewById(R.id.pm_empty_image);
        emptyText = (TextView) findViewById(R.id.pm_empty_text);
        emptyText.setText("您查询的内容为空");
        if (BrandUtils.isAlternateBrand()) {
            emptyImage.setImageResource(ResourceIds.resolve(R.drawable.pm_mt_empty));
        } else {
            emptyImage.setImageResource(ResourceIds.resolve(R.drawable.pm_dp_empty));
        }
    }

    public void setEmptyText(String text) {
        // A null text keeps the current message instead of clearing it.
        if (text == null) {
            return;
        }
        emptyText.setText(text);
    }
}
