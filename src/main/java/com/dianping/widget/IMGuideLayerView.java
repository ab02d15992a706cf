/*
 * A guide layer that inflates a fixed layout into itself and keeps four of its children: a network
 * image icon, a content text, a button text and an anchor image. Getters hand these out so callers
 * can fill in content and attach click handling. There is only a Context constructor, so the view
 * is built in code.
 */
package com.dianping.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.base.widget.NetworkImageView;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class IMGuideLayerView extends LinearLayout {
    static {
        b.a("01c9c5efe4d727bedf1edc7027a32b56");
    }

    private NetworkImageView icon;
    private TextView content;
    private TextView btn;
    private ImageView anchor;

    public IMGuideLayerView(@NonNull Context context) {
        super(context);
        setupView();
    }

    private void setupView() {
        // Inflating with this view as root attaches the layout's children to it, so the following
        // lookups search those children. An id that is absent leaves its getter returning null.
        inflate(getContext(), b.a(R.layout.im_guide_layer), this);
        icon = (NetworkImageView) findViewById(R.id.im_guide_layer_icon);
        content = (TextView) findViewById(R.id.im_guide_layer_content);
        btn = (TextView) findViewById(R.id.im_guide_layer_btn);
        anchor = (ImageView) findViewById(R.id.im_guide_layer_anchor);
    }

    public NetworkImageView getIcon() {
        return icon;
    }

    public TextView getBtn() {
        return btn;
    }

    public TextView getContentView() {
        return content;
    }

    public ImageView getAnchor() {
        return anchor;
    }
}
