/*
 * Bar showing a row of frequently used function icons, a message envelope with a badge, and a
 * cover view whose tint is set from outside. update rebuilds the icons from a list of
 * HighFrequencyEntity and gives each icon its list index as its view id. onClick maps that id back
 * to the entity, records a click statistic, updates the red-alert state for the module and starts
 * the entity's ActionUrl. An envelope click instead opens the message center and logs its own
 * event.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianping.base.widget.BadgeView;
import com.dianping.dppos.R;
import com.dianping.fragment.HomeMainMRNFragment;
import com.dianping.module.HighFrequencyEntity;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.ModuleUtils;
import com.dianping.utils.PXUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.TitansIntentUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrequentOperateFoldView extends LinearLayout implements View.OnClickListener {
    private LinearLayout foldView;
    private BadgeView redPot;
    private View coverView;

    /**
     * Holds the list from the last non-empty update, so click ids, which are indexes into it, can
     * be resolved.
     */
    private List<HighFrequencyEntity> allData;

    static {
        b.a("58dbf6657381ebabe2f961e23737f1a0");
    }

    public FrequentOperateFoldView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(b.a(R.layout.layout_frequent_fold), this);
        foldView = (LinearLayout) findViewById(R.id.ll_fold);
        redPot = (BadgeView) findViewById(R.id.icon_red_pot);
        coverView = findViewById(R.id.view_cover);
        ModuleUtils.getInstance().recoverLayout(redPot);
        findViewById(R.id.fl_envelope).setOnClickListener(this);
    }

    /**
     * Builds one 30dp square icon with 10dp left and right margins. Its id is the entity's list
     * index, and the error drawable is shown if the URL fails to load.
     */
    private View getViewItem(String url, int id) {
        ImageView imageView = new ImageView(getContext());
        imageView.setId(id);
        imageView.setOnClickListener(this);
        LinearLayout.LayoutParams params=new LayoutParams(PXUtils.dip2px(getContext(), 30), PXUtils.dip2px(getContext(), 30));
        params.setMargins(PXUtils.dip2px(getContext(), 10), 0, PXUtils.dip2px(getContext(), 10), 0);
        imageView.setLayoutParams(params);
        Picasso.with(getContext()).load(url).error(b.a(R.drawable.dpmerchant_no_pic)).into(imageView);
        return imageView;
    }

    /**
     * This overloads View.setAlpha with an int. It changes only the alpha of the cover's fixed
     * colour, from 0 (transparent) to 255 (opaque).
     */
    public void setAlpha(int alpha) {
        coverView.setBackgroundColor(Color.argb(alpha, 56, 58, 74));
    }

    public void setCoverVisibility(int visibility) {
        coverView.setVisibility(visibility);
    }

    public BadgeView getRedPot() {
        return redPot;
    }

    public void update(List<HighFrequencyEntity> data) {
        // A null or empty list returns early, so the icons and allData from the previous update
        // stay in place.
        if (data == null || data.isEmpty()) {
            return;
        }
        allData = data;
        // Old icons are cleared first, so repeated updates replace the row instead of appending to
        // it.
        foldView.removeAllViews();
        for (int i = 0; i < allData.size(); i++) {
            HighFrequencyEntity entity = allData.get(i);
            // Null entries are skipped without shifting ids, so each remaining icon's id still
            // equals its list index.
            if (entity != null) {
                View view = getViewItem(entity.IconUrl, i);
                foldView.addView(view);
            }
        }
    }

    private HighFrequencyEntity getItemData(int postion) {
        // Ids outside the list give null, which onClick treats as nothing to do.
        if (postion >= 0 && postion < allData.size()) {
            return allData.get(postion);
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // Generated resource ids are large values, so this check does not clash with the small
        // index ids given to the icons.
        if (view.getId() == R.id.fl_envelope) {
            RedAlertManager.getInstance().updateRedAlert("消息中心");
            IntentUtils.openUrl(getContext(), "dpmer://messagecenter");
            String pageKey = AppUtil.generatePageInfoKey(HomeMainMRNFragment.class);
            Statistics.getChannel("cbg").writeModelClick(pageKey, "home_home_news_tap", null, "c_8x7udnff");
        } else {
            HighFrequencyEntity itemData = getItemData(view.getId());
            if (itemData == null) {
                return;
            }
            // The module name goes into the statistic as its title, and the same name is the key
            // for clearing its red alert.
            Map<String, Object> valLab = new HashMap<>();
            valLab.put("title", itemData.ModuleName);
            String pageKey = AppUtil.generatePageInfoKey(HomeMainMRNFragment.class);
            Statistics.getChannel("cbg").writeModelClick(pageKey, "home_home_topfunction_tap", valLab, "c_8x7udnff");
            RedAlertManager.getInstance().updateRedAlert(itemData.ModuleName);
            TitansIntentUtils.startActivity(getContext(), itemData.ActionUrl);
        }
    }
}
