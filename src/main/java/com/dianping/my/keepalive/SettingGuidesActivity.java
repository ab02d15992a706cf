/*
 * Shows the keep-alive setting guides for this device. onCreate asks the server for the guide
 * list, passing the device brand, model and SDK level. On success the response is parsed into the
 * shared SettingGuideManager, the list is shown and refreshed, and a view event is logged per
 * item; on failure an empty-state image appears instead. refresh re-runs the manager's filter and
 * runs on resume and after each volume key, so the flags follow changes made elsewhere. Tapping a
 * row logs a click and opens its guide.
 */
package com.dianping.my.keepalive;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.widget.BasicSingleItem;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.ap;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingGuidesActivity extends MerchantActivity {
    /**
     * Holds the last filtered list; the adapter is given this same list object.
     */
    private List<SettingItem> mSettingList;
    private SettingAdapter mAdapter;
    private ListView mLvSettingGuides;
    private AudioManager mAudioManager;
    private ImageView mImageView;
    private String pageInfoKey;
    /**
     * Kept so that onDestroy can abort the request.
     */
    MApiRequest configRequest;

    static {
        com.meituan.android.paladin.b.a("d36fa94f85deda09fda6d1d2a9fa42d2");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageInfoKey = AppUtil.generatePageInfoKey(this);
        Statistics.resetPageName(pageInfoKey,"c_cbg_l8opc88v");
        Statistics.setDefaultChannelName(pageInfoKey,"cbg");
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        setContentView(com.meituan.android.paladin.b.a(R.layout.my_keepalive_setting));
        mLvSettingGuides = (ListView) findViewById(R.id.tv_setting_guides);
        mImageView = (ImageView) findViewById(R.id.keepalive_nothing);
        // Starts with no list, so getCount is 0 until refresh supplies one.
        mAdapter = new SettingAdapter(SettingGuidesActivity.this, null);
        mLvSettingGuides.setAdapter(mAdapter);
        mLvSettingGuides.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a tap that arrives while the list is empty or shorter than the tapped
                // position.
                if (mAdapter == null || mAdapter.isEmpty() || position >= mAdapter.getCount()) {
                    return;
                }
                SettingItem item = mAdapter.getSettingList().get(position);

                // The click event carries the account_id value and the item name as biz_id.
                String accountId=String.valueOf(MerBaseApplication.instance().accountService().l());
                Map<String, Object> events = new HashMap<>();
                Map<String, String> customs = new HashMap<>();
                customs.put("account_id", accountId);
                customs.put("biz_id", item.name);
                events.put("custom",customs);
                Statistics.getChannel("cbg")
                        .writeModelClick(pageInfoKey, "b_cbg_frwyr3tx_mc",events,"c_cbg_l8opc88v");

                //优先打开 H5 设置引导页
                if (!TextUtils.isEmpty(item.h5Url)) {
                    // The H5 page wins when both URLs are present; an item with neither does
                    // nothing on tap.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.h5Url));
                    startActivity(intent);
                } else if (!TextUtils.isEmpty(item.nativeUrl)) {
                    KeepAliveHelper.openNotificationTarget(SettingGuidesActivity.this, item);
                }
            }

        });
        try {
            ap urlBuilder = ap.a("https://api.example/");
            // Brand, model and SDK level are URL-encoded as UTF-8 before going into the query.
            // Java always supports UTF-8, so the catch below exists only because the checked
            // exception must be handled.
            urlBuilder.b("gateway/merchantcommunication/KeepAliveService/brandInfoToManual?brand=" + URLEncoder.encode(android.os.Build.BRAND, "UTF-8") + "&model=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8") + "&systemVersion=" + URLEncoder.encode(String.valueOf(android.os.Build.VERSION.SDK_INT), "UTF-8"));
            // A GET with caching disabled, so each visit asks the server again.
            configRequest = new BasicMApiRequest<>(urlBuilder.a(), "GET", null, CacheType.DISABLED, false, null);
            mapiService().exec(configRequest, new RequestHandler() {

                @Override
                public void onRequestFinish(com.dianping.dataservice.Request request, Response response) {
                    handleConfigResponse((MApiRequest) request, (MApiResponse) response);
                }

                @Override
                public void onRequestFailed(com.dianping.dataservice.Request request, Response response) {
                    handleConfigError((MApiRequest) request, (MApiResponse) response);
                }

                public void handleConfigResponse(final MApiRequest request, final MApiResponse response) {
                    // A null result leaves the views as they are and stores nothing.
                    DPObject result = (DPObject) response.result();
                    if (result != null) {
                        DPObject[] array = result.getArray("data");
                        // Parsing stores the items in the singleton, and refresh reads them back
                        // through filterSettings.
                        SettingGuideManager.getInstance(SettingGuidesActivity.this).parseSettings(array);
                        mImageView.setVisibility(View.GONE);
                        mLvSettingGuides.setVisibility(View.VISIBLE);

                        refresh();
                        String accountId=String.valueOf(MerBaseApplication.instance().accountService().l());
                        // One view event per item in the filtered list, so items with unknown
                        // codes are neither shown nor logged.
                        for(SettingItem item:mSettingList){
                            Map<String, Object> events = new HashMap<>();
                            Map<String, String> customs = new HashMap<>();
                            customs.put("account_id", accountId);
                            customs.put("biz_id", item.name);
                            events.put("custom",customs);
                            Statistics.getChannel("cbg")
                                    .writeModelView(pageInfoKey, "b_cbg_frwyr3tx_mv",events,"c_cbg_l8opc88v");
                        }

                    }
                }

                public void handleConfigError(final MApiRequest request, final MApiResponse response) {
                    // On failure the empty-state image replaces the list.
                    mImageView.setVisibility(View.VISIBLE);
                    mLvSettingGuides.setVisibility(View.GONE);
                }
            });
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first. Before the response arrives, the manager
        // returns an empty list, or the list parsed on an earlier visit, since the singleton keeps
        // it. Returning from a settings page re-evaluates each item's needConfig.
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Aborts the request held in configRequest when the page is destroyed.
        mapiService().abort(configRequest, null, true);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys step the music stream and then refresh, so the volume item (code 107)
        // switches between needs-config and optimized as the level crosses 2. Returning true
        // consumes the key, so the default key handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // 按上调键
            KeepAliveHelper.increaseVolume(mAudioManager);
            refresh();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // 按下调键
            KeepAliveHelper.decreaseVolume(mAudioManager);
            refresh();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void refresh() {
        // filterSettings rebuilds the list and rewrites needConfig from the device's current state
        // on every call.
        mSettingList = SettingGuideManager.getInstance(this).filterSettings();
        if (mSettingList == null) {
            mSettingList = new ArrayList<>();
        }
        mAdapter.setSettingList(mSettingList);
    }

    /**
     * Adapter over the activity's list; setSettingList stores the list it is given rather than a
     * copy.
     */
    private static class SettingAdapter extends BaseAdapter {
        Context context;
        List<SettingItem> settingList;

        public void setSettingList(List<SettingItem> list) {
            settingList = list;
            notifyDataSetChanged();
        }

        public List<SettingItem> getSettingList() {
            return settingList;
        }

        public SettingAdapter(Context context, List<SettingItem> settings) {
            this.context = context;
            this.settingList = settings;
        }

        @Override
        public int getCount() {
            return settingList == null ? 0 : settingList.size();
        }

        @Override
        public Object getItem(int position) {
            return settingList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            View v = convertView;
            if (v == null) {
                holder = new ViewHolder2();
                // Rows are inflated without a parent, and the holder is kept as the view's tag, so
                // recycled rows skip inflation and view lookup.
                v = LayoutInflater.from(context).inflate(com.meituan.android.paladin.b.a(R.layout.my_keepalive_setting_item), null);
                holder.titleItem = (BasicSingleItem) v.findViewById(R.id.keepalive_setting_item);
                v.setTag(holder);
            } else {
                holder = (ViewHolder2) v.getTag();
            }

            SettingItem item = settingList.get(position);
            holder.titleItem.setTitle(item.name);

            Resources res = context.getResources();
            // Codes 112 and 111 always show the go-to-check subtitle; other rows show optimized or
            // needs-config according to needConfig.
            if(item.settingCode.equals("112") || item.settingCode.equals("111")){
                holder.titleItem.setSubTitle(res.getString(R.string.keepAlive_setting_subTitle_gotoCheck));
            }else{
                if (!item.needConfig) {
                    holder.titleItem.setSubTitle(res.getString(R.string.keepAlive_setting_subTitle_optimized));
                } else {
                    holder.titleItem.setSubTitle(res.getString(R.string.keepAlive_setting_subTitle_needConfig));
                }
            }

            return v;
        }

        static class ViewHolder2 {
            public BasicSingleItem titleItem;
        }
    }
}
