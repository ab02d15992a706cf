/*
 * Message center screen that lists message groups fetched from the message center endpoint in a
 * pull-from-start refresh list. The list reloads on every resume, on pull-to-refresh, and whenever
 * the msgCountRefresh broadcast arrives while the screen is resumed; the receiver is registered in
 * onResume and unregistered in onPause. getListReq holds the latest request, and the finish and
 * failure callbacks act only on that request, replacing or clearing the adapter's data and ending
 * the refresh animation. A banner asks the user to enable notifications when they are off, unless
 * it was dismissed within the last day. Tapping a titled item opens its Url.
 */
package com.dianping.message.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.app.DeviceInfo;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.base.widget.BadgeView;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.util.TextUtils;
import com.dianping.utils.BadgeStyler;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.PermissionUtils2;
import com.dianping.utils.PreferenceHelper;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageListActivity extends BasePtrListActivity {

    MessageAdapter2 adapter;

    /**
     * Holds only the most recent list request; responses whose request no longer matches are
     * ignored.
     */
    MApiRequestSpec getListReq;
    ImageView messageClose;
    LinearLayout notification;
    TextView open;

    static {
        b.a("d06fc79fa16f6f6344d70f29b7fc1bc1");
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.activity_message_layout));
        notification = (LinearLayout) findViewById(R.id.notification);
        open = (TextView) findViewById(R.id.open);
        messageClose = (ImageView) findViewById(R.id.messageClose);
        messageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pageInfoKey = AppUtil.generatePageInfoKey(MessageListActivity.this);
                Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "b_uf3ma52z", null, "c_rd5qi9k0");
                // Saves the dismissal time that showTip compares against, which hides the banner
                // for a day.
                PreferenceHelper.putLong(MessageListActivity.this, "closeTime", System.currentTimeMillis());
                notification.setVisibility(View.GONE);
            }
        });

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pageInfoKey = AppUtil.generatePageInfoKey(MessageListActivity.this);
                Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "b_92xh3lsc", null, "c_rd5qi9k0");
                PermissionUtils2.openAppSettings();
            }
        });

    }

    private void showTip() {
        // For example, a dismissal 25 hours ago exceeds DAY_IN_MILLIS and the banner shows again.
        // With no saved time the default 0 makes the difference huge, so it always shows.
        long lastTime = PreferenceHelper.getLong2(this, "closeTime", 0L);
        if (System.currentTimeMillis() - lastTime > DateUtils.DAY_IN_MILLIS) {
            String pageInfoKey = AppUtil.generatePageInfoKey(this);
            Statistics.getChannel("cbg").writeModelView(pageInfoKey, "b_oy33k8e0", null, "c_rd5qi9k0");
            // This method only ever makes the banner visible; hiding it is done by the close
            // button and onResume.
            notification.setVisibility(View.VISIBLE);
        }
    }

    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action triggers a reload; a null action is ignored.
            if (action != null && action.equals("com.dianping.dppos.main.msgCountRefresh")) {
                getItemList();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new MessageAdapter2(true);
        // Pull is allowed only from the top; there is no pull-up to load more.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration done in onResume, so the receiver is active only while the
        // screen is resumed.
        unregisterReceiver(mainReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume so unread counts are current after returning from a message.
        getItemList();
        BroadcastUtils.registerActions(this, mainReceiver, "com.dianping.dppos.main.msgCountRefresh");
        // When notifications are on the banner is hidden; otherwise showTip decides based on the
        // stored close time.
        if(PermissionUtils2.isNotificationEnabled()) {
            notification.setVisibility(View.GONE);
        }
        else {
            showTip();
        }
    }

    @Override
    protected void onPullToRefresh() {
        getItemList();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Object object = adapterView.getItemAtPosition(i);
        // Rows whose item is not a DPObject are ignored.
        if (object instanceof DPObject) {
            DPObject dpObject = (DPObject) adapterView.getItemAtPosition(i);
            // Items without a title do nothing: no statistics event and no navigation.
            if (TextUtils.isEmpty(dpObject.getString("Title"))) {
                return;
            }

            // Statistics errors are caught so that a failure while building the event still lets
            // the navigation below run.
            try {
                Map<String, Object> customData = new HashMap<String, Object>();
                JSONObject customItem = new JSONObject();
                customItem.put("message-group", "" + dpObject.getInt("msggroupid"));
                customItem.put("unread-number", dpObject.getString("unReadMessageCount"));
                customData.put("custom", customItem);
                String pageInfoKey = AppUtil.generatePageInfoKey(this);
                Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "b_n70j3ibq", customData, "c_h8zih2qs");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(dpObject.getString("Url"))) {
                Uri uri = Uri.parse(dpObject.getString("Url"));
                //如果url中没有appversion，默认返回当前app版本
                if (TextUtils.isEmpty(uri.getQueryParameter("appversion"))) {
                    uri = uri.buildUpon().appendQueryParameter("appversion", DeviceInfo.getVersionName()).build();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }

    void getItemList() {
        // Each call replaces getListReq without cancelling the previous request, so any earlier
        // response then fails the identity check in the callbacks.
        getListReq = mapiPost("https://api.merchant.example/merchant/index/messagecenter.mp", this);
        mapiService().exec(getListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        if (request == getListReq) {
            // Clearing before appending replaces the list instead of adding to it on each reload.
            adapter.clearData();
            DPObject dpObject = (DPObject) response.getResult();
            adapter.appendDPObject(Arrays.asList(dpObject.getArray("ModuleDataList")), true);
            getListReq = null;
            if (listView != null) {
                // Ends the pull-to-refresh indicator whether the load came from a pull, a resume
                // or a broadcast.
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        if (request == getListReq) {
            getListReq = null;
            // A failed load empties the list instead of keeping the previous data.
            adapter.clearData();
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    class MessageAdapter2 extends BaseDPAdapter {

        /**
         * hasMore is fixed at true by onCreate.
         */
        MessageAdapter2(boolean hasMore) {
            super(hasMore);
        }

        @Override
        public void loadNextData(int start) {
        }

        @Override
        public View getDPItemView(final int position, View convertView, ViewGroup parent) {
            final DPObject dpObj = (DPObject) getItem(position);
            MessageViewHolder vh;
            // Inflates a row and caches its child views in the tag on first use; recycled rows
            // reuse the cached holder.
            if (convertView == null) {
                convertView = MessageListActivity.this.getLayoutInflater().inflate(
                        b.a(R.layout.message_activity_item), parent, false);
                vh = new MessageViewHolder();
                vh.title = (TextView) convertView.findViewById(R.id.title);
                vh.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                vh.icon = (ImageView) convertView.findViewById(R.id.image);
                vh.date = (TextView) convertView.findViewById(R.id.date);
                vh.badge = (BadgeView) convertView.findViewById(R.id.badge);
                vh.notificationIcon = (ImageView) convertView.findViewById(R.id.notificationIcon);
                convertView.setTag(vh);
            } else
                vh = (MessageViewHolder) convertView.getTag();

            // Both branches set a colour, because a recycled row would otherwise keep the
            // background of the item it showed before.
            if (dpObj.getBoolean("top")) {
                convertView.setBackgroundColor(Color.parseColor("#F5F5F5"));
            }
            else {
                convertView.setBackgroundColor(Color.WHITE);
            }
            vh.title.setText(dpObj.getString("Title"));
            vh.date.setText(dpObj.getString("Date"));
            vh.subtitle.setText(dpObj.getString("Content"));
            ImageLoader.getInstance().displayImage(dpObj.getString("IconUrl"), vh.icon);

            String unReadCount = dpObj.getString("unReadMessageCount");
            // Undisturbed groups show the notification icon and use badge style 3; others use
            // style 4 and hide the icon with INVISIBLE, which keeps its space in the layout.
            if (dpObj.getBoolean("unDisturbed")) {
                vh.notificationIcon.setVisibility(View.VISIBLE);
                BadgeStyler.applyBadgeStyle(vh.badge, 3, unReadCount);
            } else {
                vh.notificationIcon.setVisibility(View.INVISIBLE);
                BadgeStyler.applyBadgeStyle(vh.badge, 4, unReadCount);

            }

            // The badge is hidden for an empty or "0" count; for example, "5" shows it.
            if (TextUtils.isEmpty(unReadCount) || unReadCount.equals("0")) {
                vh.badge.setVisibility(View.GONE);
            } else {
                vh.badge.setVisibility(View.VISIBLE);
            }
            // A view event is logged every time a row is bound, including when rows are recycled
            // during scrolling.
            try {
                Map<String, Object> customData = new HashMap<String, Object>();
                JSONObject customItem = new JSONObject();
                customItem.put("message-group", "" + dpObj.getInt("msggroupid"));
                customItem.put("unread-number", dpObj.getString("unReadMessageCount"));
                customData.put("custom", customItem);
                String pageInfoKey = AppUtil.generatePageInfoKey(MessageListActivity.this);
                Statistics.getChannel("cbg").writeModelView(pageInfoKey, "b_qx9zdutu", customData, "c_h8zih2qs");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }


        /**
         * Cached child views of one row, stored in the row's tag.
         */
        public class MessageViewHolder {
            public TextView title;
            public TextView subtitle;
            public TextView date;
            public ImageView icon;
            public BadgeView badge;
            public ImageView notificationIcon;
        }
    }
}
