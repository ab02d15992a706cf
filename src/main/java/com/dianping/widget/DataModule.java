/*
 * Renders a dashboard of figures on the home screen, grouped into tabs, with a switch that masks
 * every value. update() fetches the dashboard with this class as the request handler. Each
 * response, or on failure the stored earlier one, goes to setData(), which clears the module and
 * rebuilds it from scratch. setData() keeps only entries that have a title and items, adds one tab
 * per entry and feeds the selected entry's items to a horizontal RecyclerView through the inner
 * adapter. The mask choice lives in a SharedPreferences file keyed by account id, and the adapter
 * reads it on every bind, so toggling the mask only needs a data-set refresh.
 */
package com.dianping.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dppos.R;
import com.dianping.fragment.HomeMainFragment;
import com.dianping.merchant.home.hinterface.HomeViewInterface;
import com.dianping.util.TextUtils;
import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;
import com.dianping.utils.TitansIntentUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataModule extends LinearLayout implements View.OnClickListener, RequestHandler, HomeViewInterface {
    private static final String DATA_MODULE_URL = "https://apie.dianping.com/mda/mapi/dashboarddata.mp";
    /**
     * Static, so the stored response is shared by every DataModule instance and outlives any
     * single view. setData() writes it, and a failed request falls back to it.
     */
    private static DPObject lastQuestResult;
    /**
     * Latest request; responses for any other request are ignored.
     */
    MApiRequest mRequest;
    /**
     * Per-account preference file holding the isSelected flag. True, which is also the default
     * when the flag is unset, means the values are shown.
     */
    private SharedPreferences sp;

    static {
        b.a("c09265c0c80cfd8b4fab9eed274ab2ca");
    }

    public DataModule(Context context) {
        this(context,null);
    }

    public DataModule(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }



    public DataModule(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The preference file name includes the account id, so each account keeps its own
        // show/hide choice. The file is chosen here and chosen again on an account change.
        sp = getContext().getApplicationContext().getSharedPreferences("hideoropenamount" + DPApplication.instance().accountService().id(), Context.MODE_PRIVATE);

        // The request starts as soon as the view is built, so the module stays empty until the
        // first response is handled.
        update();
    }

    public void resetModule() {
        // Drops the inflated dashboard layout; setData() calls it first so each render starts from
        // an empty module.
        removeAllViews();
    }

    private void setData(DPObject data) {
        resetModule();
        // A null result leaves the module empty and does not touch the stored response.
        if(data == null){
            return;
        }
        // Stored before filtering, so a later failed request re-renders this response even when it
        // had no usable entries.
        lastQuestResult = data;
        DPObject[] dataList = lastQuestResult.getArray("dashboardList");
        if (dataList == null || dataList.length == 0) {
            return;
        }

        // keep only entries with a title and a non-empty item list
        final List<DPObject> resolvData = new ArrayList<>();
        for (int i = 0; i < dataList.length; i++) {
            DPObject obj = dataList[i];
            if (TextUtils.isEmpty(obj.getString("title")) || obj.getArray("ItemList") == null || obj.getArray("ItemList").length == 0) {
                continue;
            }
            resolvData.add(obj);
        }

        // If every entry was filtered out, nothing is inflated and the module stays empty.
        if(resolvData.size() == 0){
            return;
        }

        // An exposure event is logged once per successful rebuild, keyed to the home fragment's
        // page.
        String pageInfoKey = AppUtil.generatePageInfoKey(HomeMainFragment.class);
        Statistics.getChannel("cbg").writeModelView(pageInfoKey, "home_home_dashboard_view", null, "c_8x7udnff");


        // Inflated without a parent and then added, so each rebuild holds exactly one layout after
        // resetModule() removed the old one.
        View moduleView = LayoutInflater.from(getContext()).inflate(b.a(R.layout.data_module), null, false);
        addView(moduleView);

        RecyclerView recyclerView = (RecyclerView) moduleView.findViewById(R.id.manage_general_list);
        ShopManageTab tab = (ShopManageTab) moduleView.findViewById(R.id.shop_manage_tab);
        final ImageView showOrHide = (ImageView) moduleView.findViewById(R.id.show_or_hide);
        LinearLayout showOrHideRoot = (LinearLayout) moduleView.findViewById(R.id.show_or_hide_root);

        final ShopManagerGeneralAdapter adapter = new ShopManagerGeneralAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                false));
        recyclerView.setAdapter(adapter);

        // The first filtered entry is shown initially; tab clicks switch the adapter to the other
        // entries.
        adapter.setData(resolvData.get(0).getArray("ItemList"), resolvData.get(0).getString("ActionUrl"));

        for (int i = 0; i < resolvData.size(); i++) {
            // The title serves as both arguments to addTab.
            tab.addTab(resolvData.get(i).getString("title"), resolvData.get(i).getString("title"));
        }
        tab.setOnTabChangeListener(new ShopManageTab.OnTabClickListener() {
            @Override
            public void onTabClick(ShopManageTab tab, View view, int position, int
                    secondPosition) {
                // Positions outside the filtered list are ignored, so only a valid entry's data
                // can be swapped in.
                if (position < 0 || position > resolvData.size() - 1) {
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("title",resolvData.get(position).getString("title"));
                String pageInfoKey = AppUtil.generatePageInfoKey(DataModule.this.getContext().getApplicationContext());
                Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "b_2o02pa7u", params, "c_8x7udnff");
                // Swapping the data also reruns the font-size fit for the new item names.
                adapter.setData(resolvData.get(position).getArray("ItemList"), resolvData.get(position).getString("ActionUrl"));
            }
        });

        // The indicator starts from the stored flag; selected means the values are visible.
        showOrHide.setSelected(sp.getBoolean("isSelected",true));
        // toggles between showing and masking the values
        showOrHideRoot.setOnClickListener(new OnClickListener() {
            // Parity counter seeded from the stored flag: 1 when values are shown, 0 when masked.
            // Each click increments it first, so from a shown state the first click gives 2, which
            // is even and masks the values, and the next gives 3 and shows them again.
            int count = sp.getBoolean("isSelected",true) == false ?0:1;
            @Override
            public void onClick(View v) {
                count ++;
               if(count%2==0){
                   // commit() writes synchronously, so the adapter, which reads the preference
                   // while binding, sees the new value on the refresh that follows.
                   sp.edit().putBoolean("isSelected", false).commit();
                   adapter.notifyDataChange();
                   showOrHide.setSelected(false);
               }else{
                   sp.edit().putBoolean("isSelected", true).commit();
                   adapter.notifyDataChange();
                   showOrHide.setSelected(true);
               }
            }
        });

    }

    @Override
    public void update() {
        // No query parameters and no caching; each call supersedes any pending request.
        mRequest = BasicMApiRequest.mapiGet(DATA_MODULE_URL, CacheType.DISABLED);
        MerBaseApplication.instance().mapiService().exec(mRequest, this);
    }

    @Override
    public void accountChange() {
        lastQuestResult = null;
        // Switches to the new account's preference file so the mask choice follows the account;
        // the displayed module is not rebuilt here.
        sp = getContext().getApplicationContext().getSharedPreferences("hideoropenamount" + DPApplication.instance().accountService().id(), Context.MODE_PRIVATE);
    }


    @Override
    public void onRequestFinish(Request request, Response response) {
        if (request == mRequest) {
            mRequest = null;
            // A null result clears the module through setData().
            setData((DPObject) response.result());
        }
    }

    @Override
    public void onRequestFailed(Request request, Response response) {
        if (request == mRequest) {
            mRequest = null;
            if (lastQuestResult != null) {
                // Falls back to the stored response, which may come from another instance because
                // the field is static; without one the module is cleared.
                setData(lastQuestResult);
            }else {
                resetModule();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Prefixes the amount with the currency sign and a space. The span covers index 0 only, so the
     * sign alone is drawn at 15sp while the number keeps the view's size. Example: "12.5" becomes
     * "¥ 12.5" with only "¥" resized.
     */
    private CharSequence getMoneyString(String money) {
        String snum = "¥ " + money;
        SpannableString sl = new SpannableString(snum);
        AbsoluteSizeSpan display_size = new AbsoluteSizeSpan((int) PXUtils.sp2px(getContext(),15));
        sl.setSpan(display_size, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sl;
    }

    @Override
    public void onCreate(Bundle bundle) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String getModuleIdentify() {
        return "MTAHomeDataModule";
    }

    @Override
    public void moduleRedUpdate() {

    }

    /**
     * Adapter for one tab's items; the width of each item and the label font size come from the
     * item count and the screen width.
     */
    class ShopManagerGeneralAdapter extends RecyclerView.Adapter<GeneralHolder> {

        /**
         * Items of the selected tab. They are null until setData() runs, and getItemCount()
         * reports that as zero.
         */
        DPObject[] data;


        String actionUrl;

        /**
         * Label font size in pixels, shared by all bound items; calculateFontSize() lowers it when
         * the longest name would not fit.
         */
        private float finalFontSizeInPX = PXUtils.sp2px(getContext(), 13);


        public ShopManagerGeneralAdapter() {
            super();

        }

        public void setData(DPObject[] data, String actionUrl) {
            this.data = data;
            this.actionUrl = actionUrl;
            // Any exception during the fit, such as one caused by null data, is swallowed. The
            // size has already been reset to 13sp by then, so binding goes ahead with the default.
            try {
                calculateFontSize();
            } catch (Exception e) {
            }

            notifyDataChange();
        }

        // shrinks the label font until the longest name fits into one item's width
        private void calculateFontSize() {
            finalFontSizeInPX = PXUtils.sp2px(getContext(), 13);
            if (data.length == 0)
                return;

            // Available label width is the screen width divided by the item count, capped at four,
            // minus 6dp. Example: a 1080px screen, 3 items and 6dp = 18px give 1080/3 - 18 =
            // 342px.
            final int width;
            if (data.length <= 4) {
                int paddingL = PXUtils.dip2px(getContext(), 6);
                width = ScreenUtils.getScreenWidth(getContext()) / data.length - paddingL;
            } else {
                int paddingL = PXUtils.dip2px(getContext(), 6);
                width = ScreenUtils.getScreenWidth(getContext()) / 4 - paddingL;
            }


            TextPaint paint = new TextPaint();
            paint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/DINPro-Bold.otf"));

            paint.setTextSize(PXUtils.sp2px(getContext(), 13));

            String longString = "";
            float longStrWidth = 0;

            // Measures every non-null name at 13sp and keeps the widest; only that name drives the
            // fit.
            for (int i = 0; i < data.length; i++) {
                String key = data[i].getString("Name");
                if (key != null) {
                    float realStrWidth = paint.measureText(key);
                    if (realStrWidth > longStrWidth) {
                        longStrWidth = realStrWidth;
                        longString = key;
                    }
                }
            }

            if (longStrWidth >= width) {
                float fontSize = PXUtils.sp2px(getContext(), 13);

                // Shrinks the size by one pixel per step until the widest name is narrower than
                // the width. The 3px floor ends the loop even if the name never fits.
                while (paint.measureText(longString) >= width) {
                    fontSize--;

                    if (fontSize < 3) {
                        fontSize = 3;
                        break;
                    }

                    paint.setTextSize(fontSize);
                }

                finalFontSizeInPX = fontSize;

            } else {
                finalFontSizeInPX = PXUtils.sp2px(getContext(), 13);
            }
        }

        public void notifyDataChange() {
            notifyDataSetChanged();

        }

        @Override
        public GeneralHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GeneralHolder holder = new GeneralHolder(LayoutInflater.from(getContext()).inflate(b.a(R.layout.item_data_source), parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final GeneralHolder holder, int position) {

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TitansIntentUtils.startActivity(getContext(),actionUrl);
                    String pageInfoKey = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                    Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "home_home_dashboard_tap", null, "c_8x7udnff");

                }
            });

            ViewGroup.LayoutParams paramsItemView = holder.itemView.getLayoutParams();

            if (data.length <= 4) {
                // Matches the width used in calculateFontSize(): up to four items share the screen
                // equally, and with more than four each item takes a quarter, so the rest scroll
                // horizontally.
                paramsItemView.width = ScreenUtils.getScreenWidth(getContext()) / data.length;
            } else if (data.length > 4) {
                paramsItemView.width = ScreenUtils.getScreenWidth(getContext()) / 4;
            }
            holder.itemView.setLayoutParams(paramsItemView);

            // The last item hides its right separator so no line trails the row.
            if (position == data.length - 1) {
                holder.rightSeprator.setVisibility(View.GONE);
            } else {
                holder.rightSeprator.setVisibility(View.VISIBLE);
            }

            holder.value.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/DINPro-Bold.otf"));
            // When the stored flag is false every value shows as "***"; otherwise money values get
            // the currency prefix from getMoneyString().
            holder.value.setText(sp.getBoolean("isSelected",true)== false ? "***" : (data[position].getBoolean("IsMoney") ? getMoneyString(data[position].getString("Value")) : data[position].getString("Value")));
            // setTextSize(float) expects sp, so the stored pixel size is converted back before it
            // is applied.
            holder.field.setTextSize(PXUtils.px2sp(getContext(), finalFontSizeInPX));
            holder.field.setText(data[position].getString("Name"));
        }

        @Override
        public int getItemCount() {
            // Before the first setData() call there is no data, so the list is empty.
            return data == null ? 0 : data.length;
        }

    }

    /**
     * Holds the value and label views of one item; the separators are looked up here so binding
     * can toggle them.
     */
    class GeneralHolder extends RecyclerView.ViewHolder {
        TextView value;
        TextView field;        //数据名称
        View leftSeprator;
        View rightSeprator;


        public GeneralHolder(View itemView) {
            super(itemView);
            value = (TextView) itemView.findViewById(R.id.tv_data);
            field = (TextView) itemView.findViewById(R.id.tv_data_type);
            leftSeprator = itemView.findViewById(R.id.view_seperator_one);
            rightSeprator = itemView.findViewById(R.id.view_seperator_two);
        }
    }

}
