/*
 * Shows one group of entrance entries as grid cells, each with a badge set by RedShowUtils, an
 * icon loaded by Picasso over a placeholder, and the module name. Clicking a cell with an empty
 * ActionUrl only shows a toast. Otherwise the click may clear the module's red alert, records the
 * entry as recent in CommonEntranceAllData, logs a click event and opens ActionUrl through
 * TitansIntentUtils. The adapter holds the list it was given and reads it on every call.
 */
package com.dianping.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.base.widget.BadgeView;
import com.dianping.dppos.R;
import com.dianping.module.CommonEntranceAllData;
import com.dianping.module.CommonEntranceEntity;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.RedShowUtils;
import com.dianping.utils.TitansIntentUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllEntranceGridViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Entries to show. This may be null, in which case getCount reports zero and getView is never
     * asked for a cell.
     */
    private List<CommonEntranceEntity> mData;
    private LayoutInflater mInflater;

    static {
        b.a("56324fe7a6844210657b6db7a8cfe957");
    }

    public AllEntranceGridViewAdapter(Context context, List<CommonEntranceEntity> data) {
        this.mContext = context;
        this.mData = data;

        this.mInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        if (null == mData) {
            return 0;
        } else {
            return mData.size();
        }
    }

    @Override
    public CommonEntranceEntity getItem(int i) {
        // An index outside the list throws here, and getView catches that and returns the view it
        // was passed.
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids only match entries while the list keeps its
        // order.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter reports a single view type, so every recycled view is one this adapter
        // inflated and tagged with a ViewHolder.
        return super.getViewTypeCount();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        try {
            final CommonEntranceEntity moduleData = getItem(i);
            // A recycled view already carries the holder set below, so the findViewById lookups
            // run once per inflated view.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = mInflater.inflate(b.a(R.layout.gridview_common_errance_item), null);
                holder.rlItemCommonEnrance = (RelativeLayout) view.findViewById(R.id.rl_item_common_enrance);
                holder.bvItemCommonEnranceRed = (BadgeView) view.findViewById(R.id.bv_item_common_enrance_red);
                holder.ivItemCommonEnrancePicture = (ImageView) view.findViewById(R.id.iv_item_common_enrance_picture);
                holder.tvItemCommonEnranceTitle = (TextView) view.findViewById(R.id.tv_item_common_enrance_title);

                view.setTag(holder);
            }

            // The badge, icon, title and listener are all rebound on every call, because a
            // recycled cell still shows the entry it had before.
            RedShowUtils.showRed(holder.bvItemCommonEnranceRed, moduleData.TabType, moduleData.Content);
            // An empty IconUrl is passed as null so that Picasso shows the placeholder instead of
            // rejecting an empty path.
            Picasso.with(mContext).load(TextUtils.isEmpty(moduleData.IconUrl) ? null : moduleData
                    .IconUrl).
                    placeholder(b.a(R.drawable.dpmerchant_no_pic)).
                    into(holder.ivItemCommonEnrancePicture);
            holder.tvItemCommonEnranceTitle.setText(moduleData.ModuleName);
            // A new listener is set on each bind and captures the final moduleData, so a recycled
            // cell opens its current entry.
            holder.rlItemCommonEnrance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (moduleData == null) {
                        return;
                    }

                    if (TextUtils.isEmpty(moduleData.ActionUrl)) {
                        // The toast says the feature is not yet available.
                        JlaShowToastUtil.showToast(mContext, "当前功能还未开通");
                        return;
                    } else {
                        // ShowType 2 entries keep their red alert after a click
                        if (afterClickShouldUpdateRedAlert(moduleData.ModuleName) && moduleData.ShowType != 2) {
                            // Runs only when RedAlertManager holds an alert under this ModuleName;
                            // see afterClickShouldUpdateRedAlert.
                            RedAlertManager.getInstance().updateRedAlert(moduleData.ModuleName);
                        }
                        // The recent entry is recorded before logging and navigation, so it is
                        // saved even if opening the URL fails.
                        CommonEntranceAllData.getInstance().setRecentData(moduleData);
                        statistics(moduleData);
                        TitansIntentUtils.startActivity(mContext, moduleData.ActionUrl);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while binding is printed, and the view is returned as it stands.
            e.printStackTrace();
        }
        return view;
    }

    class ViewHolder {
        private RelativeLayout rlItemCommonEnrance;
        private BadgeView bvItemCommonEnranceRed;
        private ImageView ivItemCommonEnrancePicture;
        private TextView tvItemCommonEnranceTitle;
    }

    /**
     * True when RedAlertManager returns a non-null record for the module name.
     */
    private boolean afterClickShouldUpdateRedAlert(String moduleName) {
        return RedAlertManager.getInstance().checkRedAlertByModuleName(moduleName) != null;
    }

    /**
     * Logs a click on the "cbg" channel under page c_rkpipy4j, with the title and badge fields as
     * params. Both branches build the same params, and only the event id differs: GroupName
     * "待开通功能" (functions awaiting activation) logs the unopen-function event, and every other
     * group logs the open-function event.
     */
    private void statistics(CommonEntranceEntity data) {
        if ("待开通功能".equals(data.GroupName)) {
            Map<String, Object> params = new HashMap<>();
            params.put("title", data.ModuleName);
            JSONObject custom = new JSONObject();
            try {
                custom.put("reddot_type", data.TabType);// 角标样式
                custom.put("reddot_text", data.Content);// 角标内容
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("custom", custom);
            // The page key is derived from the adapter's context.
            String currentIdentity = AppUtil.generatePageInfoKey(mContext);
            Statistics.getChannel("cbg").writeModelClick(currentIdentity,
                    "morecommonentrance_unopenfunction_tap", params, "c_rkpipy4j");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("title", data.ModuleName);// 模块标题
            JSONObject custom = new JSONObject();
            try {
                custom.put("reddot_type", data.TabType);// 角标样式
                custom.put("reddot_text", data.Content);// 角标内容
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("custom", custom);
            String currentIdentity = AppUtil.generatePageInfoKey(mContext);
            Statistics.getChannel("cbg").writeModelClick(currentIdentity,
                    "morecommonentrance_openfunction_tap", params, "c_rkpipy4j");
        }
    }
}
