/*
 * Shows a pull-to-refresh list of message-center modules fetched with one MApi POST. Each row is
 * badged from RedAlertManager's current alert for the module's title. onActivityCreated sets up
 * the action bar, registers a receiver for the RedAlerts broadcast, creates the adapter and sends
 * the first request; a pull resets the adapter and sends it again. onRequestFinish and
 * onRequestFailed act only on the response to the outstanding getListReq, then clear it and end
 * the refresh indicator. Badges are recomputed on every getDPItemView call, so the broadcast and
 * fragmentResume refresh them just by calling notifyDataSetChanged.
 */
package com.dianping.merchant.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.Environment;
import com.dianping.utils.PXUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.widget.BadgeView;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

public class MainMessageFragment extends BasePtrListFragment {
    /**
     * The request in flight. Callbacks compare against it by identity, and it is set to null once
     * handled.
     */
    MApiRequest getListReq;
    MessageAdapter adapter;
    Context context;

    /**
     * Only redraws rows, because each badge is read from RedAlertManager when the row is bound.
     */
    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dianping.merchant.action.RedAlerts")) {
                //更新消息列表
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before adapter is assigned, so the null check skips its notifyDataSetChanged on
        // this first call.
        fragmentResume();
        context = getActivity();
        BroadcastUtils.registerActions(context, mainReceiver, "com.dianping.merchant.action.RedAlerts");

        adapter = new MessageAdapter(true);
        // Pull is allowed only from the start, so refresh is the only pull gesture.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(adapter);

        getItemList(0);
    }

    @Override
    public View onSetView(LayoutInflater inflater, ViewGroup contianer) {
        return inflater.inflate(R.layout.fragment_main_message, contianer, false);
    }

    @Override
    public void fragmentResume() {
        setHasActionBar(true);
        actionBar().show();
        actionBar().setTitle("消息中心");
        actionBar().setDisplayHomeAsUpEnabled(false);
        // Guarded because onActivityCreated calls this before the adapter and list are set up.
        if(adapter != null && listView != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void fragmentPause() {
        actionBar().hide();
        setHasActionBar(false);
    }

    @Override
    protected void onPullToRefresh() {
        // Resets the adapter and fetches again. getItemList posts the same request whatever index
        // it is given.
        adapter.reset(true);
        getItemList(0);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // A response to any other request is ignored, so an earlier call that has been replaced
        // cannot overwrite the list.
        if (request == getListReq) {
            adapter.clearData();
            DPObject res = (DPObject) response.result();
            // clearData runs first, so a refresh replaces the rows instead of appending duplicates
            // to them.
            adapter.appendDPObject(Arrays.asList(res.getArray("ModuleDataList")), true);
            getListReq = null;
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getListReq) {
            getListReq = null;
            // On failure, no items and the response's message content are passed to the adapter.
            adapter.appendList(null, response.message().content());
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items without a Title are skipped entirely: no statistics, no alert change, no
        // navigation.
        DPObject obj = (DPObject) parent.getItemAtPosition(position);
        if (!TextUtils.isEmpty(obj.getString("Title"))) {
            GAHelper.instance().statisticsEvent(getActivity(), "news_item", obj.getString("Title"), Integer.MAX_VALUE, "tap");
            // The "客户沟通" row clears its alert as a dependent of "消息中心"; any other title has its
            // alert updated by title.
            if ("客户沟通".equals(obj.getString("Title"))) {
                RedAlertManager.getInstance().removeDependModuleRedAlert("消息中心", "客户沟通");
            } else
                RedAlertManager.getInstance().updateRedAlert(obj.getString("Title"));
            // Hides this row's badge at once, without waiting for a rebind.
            view.findViewById(R.id.badge).setVisibility(View.GONE);


            if (!TextUtils.isEmpty(obj.getString("Url"))) {
                // The app version is appended as a query parameter, e.g. Url + "?appversion=" +
                // versionName(), or with "&" when Url already has a query string.
                String url = obj.getString("Url");
                // Sent as an ACTION_VIEW intent, so whatever component handles the URI receives
                // it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url + (url.contains("?") ? "&" : "?") + "appversion=" + Environment.versionName()));
                startActivity(intent);
            }
        }
    }

    void getItemList(int startIndex) {
        // Posts to a fixed message-center endpoint. startIndex is not sent, so every call fetches
        // the same full list.
        getListReq = mapiPost("https://api.e.dianping.com/merchant/index/messagecenter.mp", this);
        mapiService().exec(getListReq, this);
    }

    /**
     * Rows are the DPObjects appended in onRequestFinish. The badge, the subtitle and the date
     * come from RedAlertManager, not from the row data.
     */
    class MessageAdapter extends BaseDPAdapter {
        MessageAdapter(boolean isSinglePage) {
            super(isSinglePage);
        }

        /**
         * Cached on the row with setTag, so findViewById runs only when a row is first inflated.
         */
        public class BasicViewHolder {
            public ImageView image;
            public TextView title;
            public TextView subTitle;
            public TextView date;
            public BadgeView badgeView;
        }

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            DPObject obj = (DPObject) getItem(position);
            BasicViewHolder viewHolder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.message_fragment_item, parent, false);
                viewHolder = new BasicViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subtitle);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.badgeView = (BadgeView) convertView.findViewById(R.id.badge);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BasicViewHolder) convertView.getTag();
            }

            viewHolder.title.setText(obj.getString("Title"));
            // Cleared first because a recycled row may still hold values from a numeric alert;
            // only type 4 fills them again.
            viewHolder.subTitle.setText("");
            viewHolder.date.setText("");

            DPObject reddotObject = RedAlertManager.getInstance().checkRedAlertByModuleName(obj.getString("Title"));
            if (reddotObject != null) {
                viewHolder.badgeView.setText("");
                viewHolder.badgeView.setTextSize(14);
                // New params on each bind, so a reused row's margins never carry over; each type
                // sets its own left margin.
                RelativeLayout.LayoutParams bgp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                switch (reddotObject.getInt("Type")) {
                    case 3: //DOT
                        bgp.setMargins(PXUtils.dip2px(getActivity(), 40), PXUtils.dip2px(getActivity(), 5), 0, 0);
                        // Text size 1 with empty text leaves only the dot background visible.
                        viewHolder.badgeView.setTextSize(1);
                        viewHolder.badgeView.setBackgroundResource(R.drawable.dot_home_icon_new);
                        break;
                    case 1:
                        bgp.setMargins(PXUtils.dip2px(getActivity(), 30), PXUtils.dip2px(getActivity(), 5), 0, 0);
                        viewHolder.badgeView.setBackgroundResource(R.drawable.dpgj_home_icon_new);
                        break;
                    case 2:
                        bgp.setMargins(PXUtils.dip2px(getActivity(), 30), PXUtils.dip2px(getActivity(), 5), 0, 0);
                        viewHolder.badgeView.setBackgroundResource(R.drawable.dpgj_home_icon_hot);
                        break;
                    case 4: //数字角标
                        viewHolder.badgeView.setBackgroundResource(R.drawable.badge_ifaux);

                        String content = reddotObject.getString("Content");

                        // The left margin shrinks by 5dp per character: "7" gives 35dp and "12"
                        // gives 30dp. Content longer than two characters shows "99+", so "123"
                        // gets a 25dp margin and the text "99+".
                        bgp.setMargins(PXUtils.dip2px(getActivity(), 40 - content.length() * 5), PXUtils.dip2px(getActivity(), 5), 0, 0);
                        viewHolder.badgeView.setText(content.length() > 2 ? "99+" : content);
                        viewHolder.subTitle.setText(reddotObject.getString("Message"));
                        viewHolder.date.setText(reddotObject.getString("UpdateTime"));
                        break;
                    // For an unknown type, the text stays empty and the view keeps whatever
                    // background it already had, but the badge is still shown.
                    default:
                        break;
                }
                viewHolder.badgeView.setLayoutParams(bgp);
                viewHolder.badgeView.setVisibility(View.VISIBLE);
            } else {
                // With no alert for this title, the badge is hidden.
                viewHolder.badgeView.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(obj.getString("IconUrl"), viewHolder.image);

            return convertView;
        }

        @Override
        public void loadNextData(int nextStartIndex) {
            // getItemList does not use the index, so this requests the whole list again.
            getItemList(startIndex);
        }

    }
}
