/*
 * In-app banner for a chat message, showing the sender's avatar and name, the message summary and
 * the shop. After the base class parses the message, initViews reads a nested "extra" JSON object
 * for avatar, name and shop. The avatar loads with Picasso, falling back to the default logo, and
 * the shop row is hidden when empty. A tap opens url inside this app.
 */
package com.dianping.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.dppos.R;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * 通知bar View，样式：头像 - 来信人 - 正文 - 门店
 *
 */
public class ImPushView extends MerAppInnerPushView {

    private ImageView avatarView;      // 来信头像
    private TextView  nameView;        // 来信人名称
    private TextView  contentView;     // 来信摘要
    private TextView shopView;         // 来信的门店

    static {
        com.meituan.android.paladin.b.a("");
    }

    public ImPushView(Context context, String pushKey) {
        super(context, pushKey);
        // Runs after super() so the layout and parsed fields already exist.
        initViews();
    }

    @Override
    int getInflateLayout() {
        return com.meituan.android.paladin.b.a(R.layout.im_app_inner_push_view);
    }

    @Override
    void initViews() {

        avatarView = (ImageView) findViewById(R.id.im_push_head_sculpture);
        nameView = (TextView) findViewById(R.id.im_push_user);
        contentView = (TextView) findViewById(R.id.im_push_content);
        shopView = (TextView) findViewById(R.id.im_push_shop);

        try {
            // getJSONObject throws when "extra" is missing or not an object. Everything after it
            // is then skipped, including contentView.setText(content), so the views keep their
            // layout defaults.
            final JSONObject params = extra.getJSONObject("extra");
            String avatar = params.optString("userLogo", "");
            String name = params.optString("userName", "");
            String shop = params.optString("shopName", "");

            // An empty userLogo loads the default logo resource instead of a URL.
            if (avatar.length() == 0) {
                Picasso.with(getContext()).load(PushConfig.defaults.getDefaultLogo()).into(avatarView);
            } else {
                Picasso.with(getContext()).load(avatar).into(avatarView);
            }

            nameView.setText(name);
            contentView.setText(content);

            if (shop.length() == 0) {
                // An empty shopName hides the row entirely instead of showing blank text.
                shopView.setVisibility(View.GONE);
            } else {
                shopView.setText(shop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    void openLink() {
        if (getContext() == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Limits resolution to this app's activities; an unmatched URI makes startActivity throw.
        intent.setPackage(getContext().getPackageName());
        getContext().startActivity(intent);
    }

}
