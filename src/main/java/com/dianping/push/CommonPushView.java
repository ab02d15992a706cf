/*
 * Plain in-app banner with logo, title and content. The base constructor inflates the layout and
 * parses title, content and url before initViews binds them here. A tap opens url inside this app.
 */
package com.dianping.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.dppos.R;

/**
 * 常规的消息通知，展示标题，正文
 *
 */
public class CommonPushView extends MerAppInnerPushView {

    private TextView titleView;
    private TextView contentView;
    private ImageView logoView;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public CommonPushView(Context context, String pushKey) {
        super(context, pushKey);
        // Must follow super(), because the base constructor inflates the layout and sets title and
        // content that initViews reads.
        initViews();
    }

    @Override
    int getInflateLayout() {
        return com.meituan.android.paladin.b.a(R.layout.common_app_inner_push_view);
    }

    @Override
    void initViews() {

        titleView = (TextView) findViewById(R.id.push_title);
        contentView = (TextView) findViewById(R.id.push_content);
        logoView = (ImageView) findViewById(R.id.push_logo);

        // The logo is always the default one from PushConfig.
        logoView.setImageResource(PushConfig.defaults.getDefaultLogo());
        // 设置信息
        titleView.setText(title);
        contentView.setText(content);

    }

    @Override
    void openLink() {
        if (getContext() == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Restricting to this app's package means the URI only resolves to this app's own
        // activities; if none matches, startActivity throws ActivityNotFoundException.
        intent.setPackage(getContext().getPackageName());
        getContext().startActivity(intent);
    }

}
