/*
 * In-app banner for message-center messages, showing an icon, title, content and a check button.
 * Title and content come from the base class. The icon and batchId come from the nested "extra"
 * object. Attaching reports a view event and tapping check reports a click before opening the
 * link, each tagged with batchId. The private parseExtra and playRingtone here are statistics
 * reporters. They do not override the base class's private methods of the same names, which still
 * run from the base constructor.
 */
package com.dianping.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.dppos.R;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息中心的消息，包含查看按钮
 *
 */
public class MessageCenterPushView extends MerAppInnerPushView {

    private ImageView  logoView;
    private TextView   titleView;
    private TextView   contentView;
    private TextView   checkView;
    /**
     * Stays null when the nested "extra" object is missing, and "" when it has no batchId.
     */
    private String     batchId;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public MessageCenterPushView(Context context, String pushKey) {
        super(context, pushKey);
        // Runs after super() so the layout and parsed title, content and url are ready.
        initViews();
    }

    @Override
    int getInflateLayout() {
        return com.meituan.android.paladin.b.a(R.layout.message_center_app_inner_push_view);
    }

    @Override
    void initViews() {

        logoView = (ImageView) findViewById(R.id.push_logo);
        titleView = (TextView) findViewById(R.id.push_title);
        contentView = (TextView) findViewById(R.id.push_content);
        checkView = (TextView) findViewById(R.id.push_check);

        // 设置信息
        titleView.setText(title);
        contentView.setText(content);

        try {
            final JSONObject params = extra.getJSONObject("extra");
            String icon = params.optString("pushIcon", "");
            batchId = params.optString("batchId", "");

            // Loads the pushed icon URL when present, otherwise the default logo resource.
            if (!TextUtils.isEmpty(icon)) {
                Picasso.with(getContext()).load(icon).into(logoView);
            } else {
                Picasso.with(getContext()).load(PushConfig.defaults.getDefaultLogo()).into(logoView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The check button reads the message and opens it; the base touch handling also opens it
        // on a plain tap of the banner.
        checkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                markMessageRead();
                openLink();
            }
        });

    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach to a window reports another view event after the base entry animation
        // starts.
        playRingtone();
    }
    
    @Override
    void openLink() {
        if (getContext() == null || url == null) {
            return;
        }

        // The click is reported before the link is launched, so a failed launch still counts as a
        // click.
        parseExtra();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(getContext().getPackageName());
        getContext().startActivity(intent);
    }

    // 上报点击
    private void parseExtra() {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject customObj = new JSONObject();
            customObj.put("message-id", batchId);
            map.put("custom", customObj);
            // Both the click and the view events use the page key generated for
            // "HomeMainFragment".
            String pageInfoKey = AppUtil.generatePageInfoKey("HomeMainFragment");
            Statistics.getChannel("").writeModelClick(pageInfoKey, "", map, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 上报展示
    private void playRingtone() {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject customObj = new JSONObject();
            customObj.put("message-id", batchId);
            map.put("custom", customObj);
            String pageInfoKey = AppUtil.generatePageInfoKey("HomeMainFragment");
            Statistics.getChannel("").writeModelView(pageInfoKey, "", map, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
}
