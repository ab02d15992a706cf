/*
 * Screen that lists keep-alive setting guides for this device. onCreate requests the guide list
 * for the device brand, model and SDK level, hands the returned array to SettingManager, and then
 * re-reads the stored list through refresh(). refresh() also runs on every resume and on each
 * volume key press. Tapping an item logs a click and opens its H5 link, or else its native target
 * through KeepAliveUtils. A failed request hides the list and shows a placeholder image.
 */
package com.dianping.keepalive;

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
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.RequestUrlBuilder;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 保活设置页
 * <p>
 * 根据【品牌型号】拉取机型保活设置item详情信息
 * <p>
 * 支持H5链接跳转以及原生设置页跳转
 *
 */
public class SettingGuidesActivity extends MerchantActivity {

    /**
     * Kept so onDestroy can abort it. It stays null if URL encoding fails and no request is made.
     */
    MApiRequest configRequest;
    private ListView mLvSettingGuides;
    private SettingGuideAdapter mAdapter;
    /**
     * Replaced on each refresh. It is the same list object the adapter holds afterwards.
     */
    private List<SettingGuide> mSettingList;
    private AudioManager mAudioManager;
    private ImageView mImageView;
    /**
     * Generated once in onCreate and passed to every click and view event, tying them to this page
     * instance.
     */
    private String pageInfoKey;

    static {
        b.a("6b8b7bf9b85992b6a053572686778e12");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageInfoKey = AppUtil.generatePageInfoKey(this);
        Statistics.resetPageName(pageInfoKey, "c_cbg_l8opc88v");
        Statistics.setDefaultChannelName(pageInfoKey, "cbg");

        mAudioManager = (AudioManager) SettingGuidesActivity.this.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);

        setContentView(b.a(R.layout.my_keepalive_setting));
        mLvSettingGuides = (ListView) findViewById(R.id.tv_setting_guides);
        mImageView = (ImageView) findViewById(R.id.keepalive_nothing);

        // Starts with null data, so getCount is 0 and clicks are ignored until the first refresh.
        mAdapter = new SettingGuideAdapter(this, null);
        mLvSettingGuides.setAdapter(mAdapter);
        mLvSettingGuides.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores clicks that arrive before any data, or whose position is beyond the
                // current list.
                if (mAdapter == null || mAdapter.isEmpty()
                        || position >= mAdapter.getCount()) {
                    return;
                }

                // Reads from the adapter's list, which after refresh is the same object as
                // mSettingList.
                SettingGuide guide = mAdapter.getData().get(position);

                String accountId = String.valueOf(MerBaseApplication.instance().accountService().shopAccountId());
                final Map<String, Object> ccValue = new HashMap<String, Object>();
                final Map<String, Object> customValue = new HashMap<String, Object>();
                customValue.put("account_id", accountId);
                customValue.put("biz_id", guide.name);
                ccValue.put("custom", customValue);
                Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "b_cbg_frwyr3tx_mc", ccValue, "c_cbg_l8opc88v");

                // The H5 link takes precedence. An item with neither url only produces the click
                // event.
                if (!TextUtils.isEmpty(guide.h5url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(guide.h5url));
                    startActivity(intent);
                } else if (!TextUtils.isEmpty(guide.nativeUrl)) {
                    KeepAliveUtils.gotoSettingGuide(SettingGuidesActivity.this, guide);
                }

            }
        });
        try {
            RequestUrlBuilder builder = RequestUrlBuilder.createBuilder("https://merchant-api.example/");
            // Each query value is URL-encoded as UTF-8; a model name with a space, for example, is
            // sent with "+". UTF-8 is always supported, so the catch below is not expected to run.
            builder.appendPath(
                    "gateway/merchantcommunication/KeepAliveService/brandInfoToManual?brand=" + URLEncoder.encode(Build.BRAND, "UTF-8")
                            + "&model=" + URLEncoder.encode(Build.MODEL, "UTF-8")
                            + "&systemVersion=" + URLEncoder.encode(String.valueOf(Build.VERSION.SDK_INT), "UTF-8"));

            // Caching is disabled, so each creation of the screen fetches the list again.
            configRequest = new BasicMApiRequest<DPObject>(builder.buildUrl(),
                    "GET", null, CacheType.DISABLED, false,
                    null);
            mapiService().exec(configRequest, new RequestHandler<MApiRequest, MApiResponse>() {
                @Override
                public void onRequestFinish(MApiRequest request, MApiResponse response) {
                    DPObject dpResult = (DPObject) response.result();
                    // A null result changes nothing: the list and image keep their current
                    // visibility.
                    if (dpResult != null) {
                        // The response is stored through SettingManager first, and refresh() then
                        // reads the list back from it. The screen therefore shows what the manager
                        // holds, not the raw array.
                        SettingManager.getInstance(SettingGuidesActivity.this).syncSettingGuideList(dpResult.getArray("data"));
                        mImageView.setVisibility(View.GONE);
                        mLvSettingGuides.setVisibility(View.VISIBLE);
                        refresh();
                        String accountId = String.valueOf(MerBaseApplication.instance().accountService().shopAccountId());
                        // Logs one view event per item. It runs after refresh so that mSettingList
                        // holds the stored list.
                        for (SettingGuide guide : mSettingList) {
                            final Map<String, Object> ccValue = new HashMap<String, Object>();
                            final Map<String, Object> customValue = new HashMap<String, Object>();
                            customValue.put("account_id", accountId);
                            customValue.put("biz_id", guide.name);
                            ccValue.put("custom", customValue);
                            Statistics.getChannel("cbg").writeModelView(pageInfoKey, "b_cbg_frwyr3tx_mv", ccValue, "c_cbg_l8opc88v");
                        }
                    }
                }

                @Override
                public void onRequestFailed(MApiRequest request, MApiResponse response) {
                    mImageView.setVisibility(View.VISIBLE);
                    mLvSettingGuides.setVisibility(View.GONE);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onDestroy() {
        mapiService().abort(configRequest, (RequestHandler<MApiRequest, MApiResponse>) null, true);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys are consumed here. Each press moves the music stream one step, and the list
        // is then re-read so the subtitles show the stored state after the change. Returning true
        // skips the default key handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            KeepAliveUtils.raiseMusicVolume(mAudioManager);
            this.refresh();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            KeepAliveUtils.lowerMusicVolume(mAudioManager);
            this.refresh();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void refresh() {
        // A null list from the manager becomes an empty list, so the adapter and the view-event
        // loop always get a non-null list.
        mSettingList = SettingManager.getInstance(this).getSettingGuideList();
        if (mSettingList == null) {
            mSettingList = new ArrayList<>();
        }
        mAdapter.setData(mSettingList);
    }

    private static class SettingGuideAdapter extends BaseAdapter {

        Context context;
        List<SettingGuide> data;

        public SettingGuideAdapter(Context context, List<SettingGuide> data) {
            this.context = context;
            this.data = data;
        }

        public void setData(List<SettingGuide> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        public List<SettingGuide> getData() {
            return data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no distinct ids; every position reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates a row only when no recycled view is offered, and keeps the item widget in a
            // tag so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(b.a(R.layout.my_keepalive_setting_item), null);
                holder.item = (BasicSingleItem) convertView.findViewById(R.id.keepalive_setting_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SettingGuide guide = data.get(position);
            holder.item.setTitle(guide.name);
            Resources resources = context.getResources();
            // The whitelist and auto-start codes always get the gotoCheck subtitle. Other codes
            // get needConfig when invalid and optimized otherwise; code "107" with invalid true,
            // for example, shows needConfig.
            if (guide.settingCode.equals(SettingGuide.CODE_APP_WHITELIST) || guide.settingCode.equals(SettingGuide.CODE_AUTO_START)) {
                holder.item.setSubTitle(resources.getString(R.string.keepAlive_setting_subTitle_gotoCheck));
            } else {
                if (guide.invalid) {
                    holder.item.setSubTitle(resources.getString(R.string.keepAlive_setting_subTitle_needConfig));
                } else {
                    holder.item.setSubTitle(resources.getString(R.string.keepAlive_setting_subTitle_optimized));
                }
            }
            return convertView;
        }

        static class ViewHolder {
            public BasicSingleItem item;
        }
    }
}
