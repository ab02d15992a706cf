/*
 * Fetches a list of community posts from a remote endpoint and shows them as a home-screen module
 * with a header and a list of post rows. Both constructors inflate the layout and look up the
 * views, then fire the first request at once. The callbacks for that request need those views to
 * exist already. The response callback stores the item array, the "more" URL and the module name
 * in fields. The header click listener and the inner adapter then read those fields. The container
 * stays hidden unless the name, the URL and a non-empty item array are all present.
 */
package com.dianping.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.widget.MeasuredListView;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.home.hinterface.HomeViewInterface;
import com.dianping.util.TextUtils;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.view.BasicAdapter;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class MerchantCommunityModule extends LinearLayout implements HomeViewInterface {
    private DisplayImageOptions displayImageOptions;
    private Context context;
    private LinearLayout merchantCommunityLayout;
    private String merchantCommunityTitleUrl;
    private String merchantCommunityTitleName;
    /**
     * Holds the request that is currently in flight. The callbacks compare against it so that only
     * the latest request's result is applied.
     */
    private MApiRequest mRequest;
    /**
     * Posts from the last response. The adapter reads this array directly for its count and its
     * rows.
     */
    private DPObject[] merchantCommunityItems;
    private HomeModuleHeader moduleHeader;
    private MeasuredListView merchantCommunityList;
    private MerchantCommunityAdapter merchantCommunityAdapter;
    /**
     * Endpoint that update() posts to with no parameters.
     */
    private static String MerchantCommunityUrl = "https://apie.example/merchant/index/loadappindexpost.mp";

    static {
        b.a("2247a2cdf17ccd941a7d477563623277");
    }

    public MerchantCommunityModule(Context context){
        super(context);
        this.context = context;
        initView();
    }

    public MerchantCommunityModule(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    /**
     * Inflates the module layout into this view and caches the container, header and list. It then
     * starts loading, so every constructor path ends with a network request.
     */
    private void initView() {
        inflate(context,
                b.a(R.layout.layout_merchant_community), this);
        merchantCommunityLayout = (LinearLayout) findViewById(R.id.merchant_community_item);
        // The container stays hidden until a response proves there is something to show. On a
        // failed request it never appears.
        merchantCommunityLayout.setVisibility(GONE);
        moduleHeader = (HomeModuleHeader) findViewById(R.id.community_header);
        merchantCommunityList = (MeasuredListView) findViewById(R.id.merchant_community_list);
        update();
    }

    /**
     * Runs only after update() has checked that the title, URL and items are present. It records
     * an exposure event, sets up the header, and attaches a new adapter over the current items.
     */
    private void updateMerchantCommunityLayout() {
        String pageName = AppUtil.generatePageInfoKey(context);
        Statistics.getChannel("cbg")
                .writeModelView(pageName, "home_home_bbs_view", null, "c_8x7udnff");
        // Names longer than 10 characters are cut to their first 9 plus "...". A 12-character name
        // becomes 9 characters and "...", while a 10-character name is shown unchanged.
        moduleHeader.setTitleText(merchantCommunityTitleName.length() > 10 ? merchantCommunityTitleName.substring(0,9)+"..." : merchantCommunityTitleName);
        moduleHeader.setItemOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pageInfoKey = AppUtil.generatePageInfoKey(context);
                Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "home_home_bbs_more_tap", null, "c_8x7udnff");
                // Reads the field when the header is tapped, so it opens the URL from the most
                // recent response.
                TitansIntentUtils.startActivity(context, merchantCommunityTitleUrl);
            }
        });

        merchantCommunityAdapter = new MerchantCommunityAdapter();
        merchantCommunityList.setAdapter(merchantCommunityAdapter);
        // A divider height of 0 removes the list's own dividers between rows.
        merchantCommunityList.setDividerHeight(0);

    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {

    }

    @Override
    public void update() {
        // Replacing mRequest means any earlier request still outstanding will fail the identity
        // check in the callbacks, so its result is dropped.
        mRequest = BasicMApiRequest.mapiPost(MerchantCommunityUrl);
        MerBaseApplication.instance().mapiService().exec(mRequest, new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
                // Identity comparison against the latest request. Responses to superseded requests
                // are ignored.
                if (mApiRequest == mRequest) {
                    // Cleared first so that a repeated delivery for the same request is not
                    // processed twice.
                    mRequest = null;
                    DPObject result = (DPObject) mApiResponse.result();
                    // A missing or non-DPObject-typed empty result hides the module and leaves the
                    // previously stored fields untouched.
                    if( result == null){
                        merchantCommunityLayout.setVisibility(GONE);
                        return ;
                    }
                    merchantCommunityItems = result.getArray("CommunityPosts");
                    merchantCommunityTitleUrl = result.getString("MorePostUrl");
                    merchantCommunityTitleName = result.getString("ModuleName");
                    // All four conditions must hold to show the module. An empty name, an empty
                    // URL, a null item array or a zero-length item array each hide it.
                    if(!TextUtils.isEmpty(merchantCommunityTitleName) && !TextUtils.isEmpty(merchantCommunityTitleUrl) && merchantCommunityItems != null && merchantCommunityItems.length != 0){
                        merchantCommunityLayout.setVisibility(VISIBLE);
                        updateMerchantCommunityLayout();
                    }else{
                        merchantCommunityLayout.setVisibility(GONE);
                    }

                }
            }

            @Override
            public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
                // The same identity check as on success, so a failure of a superseded request does
                // not hide a module filled by a newer one.
                if (mApiRequest == mRequest) {
                    mRequest = null;
                    merchantCommunityLayout.setVisibility(GONE);
                }
            }
        });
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
    public void accountChange() {

    }

    @Override
    public void moduleRedUpdate() {

    }

    @Override
    public String getModuleIdentify() {
        // A fixed identifier that this module reports through the home interface.
        return "MTAHomeCommunityModule";
    }

    /**
     * Supplies one row per entry of the outer merchantCommunityItems array. It reads that array on
     * every call, so it reflects whatever the last response stored.
     */
    public class MerchantCommunityAdapter extends BasicAdapter {

        @Override
        public int getCount() {
            return merchantCommunityItems.length;
        }

        @Override
        public DPObject getItem(int position) {
            return merchantCommunityItems[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same ID of 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CommunityViewHolder communityViewHolder = null;
            final DPObject dpObject = getItem(position);
            // View-holder pattern: a fresh row is inflated and its child views are looked up once.
            // A recycled row reuses the holder stored in its tag.
            if(convertView == null) {
                communityViewHolder = new CommunityViewHolder();
                convertView = LayoutInflater.from(context).inflate(b.a(R.layout.item_merchant_community), null);
                communityViewHolder.merchantCommunityItem = (RelativeLayout) convertView.findViewById(R.id.merchant_community);
                communityViewHolder.title = (TextView) convertView.findViewById(R.id.title);
                communityViewHolder.subTitle = (TextView) convertView.findViewById(R.id.subtitle);
                communityViewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                communityViewHolder.subImageView = (CircleImageView) convertView.findViewById(R.id.subtitle_image);
                communityViewHolder.area = (TextView) convertView.findViewById(R.id.area_text);
                communityViewHolder.industry = (TextView) convertView.findViewById(R.id.industry_text);
                communityViewHolder.lable = (ImageView) convertView.findViewById(R.id.subtitle_label);
                convertView.setTag(communityViewHolder);
            }else {
                communityViewHolder = (CommunityViewHolder) convertView.getTag();
            }
            if(dpObject != null) {
                communityViewHolder.merchantCommunityItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> trackMapping = new HashMap<>();
                        // biz_id is the 1-based row position, so the first row sends "1".
                        trackMapping.put("biz_id", (position + 1)+"");
                        String pageInfoKey = AppUtil.generatePageInfoKey(context);
                        Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "home_home_bbs_tap", trackMapping, "c_8x7udnff");
                        TitansIntentUtils.startActivity(context, dpObject.getString("OriginTextUrl"));
                    }
                });
                communityViewHolder.title.setText(dpObject.getString("PostTitle"));
                communityViewHolder.subTitle.setText(dpObject.getString("CreateName"));
                ImageLoader.getInstance().displayImage(dpObject.getString("CoverImageUrl"), communityViewHolder.imageView);
                ImageLoader.getInstance().displayImage(dpObject.getString("HeadPicUrl"), communityViewHolder.subImageView);
                // A row without a label URL has any pending load on the label cancelled and its
                // image cleared. Otherwise a recycled row could keep or later receive the previous
                // post's label.
                if (!TextUtils.isEmpty(dpObject.getString("UserLabelUrl"))) {
                    ImageLoader.getInstance().displayImage(dpObject.getString("UserLabelUrl"), communityViewHolder.lable);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(communityViewHolder.lable);
                    communityViewHolder.lable.setImageDrawable(null);
                }
                StringBuffer area = new StringBuffer();
                StringBuffer industry = new StringBuffer();
                String[] regionNames = dpObject.getStringArray("RegionNames");
                String[] categoryNames = dpObject.getStringArray("CategoryNames");
                int i = 0;
                String string = "";
                // Region names are joined with "/" after a prefix. With {"A","B","C"} the text is
                // "合作商圈：A/B/C等3个商圈". With {"A"} it is just "合作商圈：A", because the count suffix is
                // only added for more than one name. A null or empty array hides the line instead.
                if (regionNames != null && regionNames.length > 0) {
                    communityViewHolder.area.setVisibility(View.VISIBLE);
                    area.append("合作商圈：");
                    for (i = 0; i < regionNames.length; i++) {
                        string = regionNames[i];
                        // Empty region entries are shown as "无" so that the separators still line
                        // up.
                        string = TextUtils.isEmpty(string) ? "无" : string;
                        area.append(string);
                        if (i != regionNames.length - 1) {
                            area.append("/");
                        }
                    }
                    if (regionNames.length > 1) {
                        area.append("等" + regionNames.length + "个商圈");
                    }
                    communityViewHolder.area.setText(area.toString());
                } else {
                    communityViewHolder.area.setVisibility(View.GONE);
                }
                if (categoryNames != null && categoryNames.length > 0) {
                    communityViewHolder.industry.setVisibility(View.VISIBLE);
                    industry.append("意向行业：");
                    // Categories follow the same join-and-suffix rule as regions, except that
                    // empty entries are appended as they are, with no placeholder.
                    for (i = 0; i < categoryNames.length; i++) {
                        string = categoryNames[i];
                        industry.append(string);
                        if (i != categoryNames.length - 1) {
                            industry.append("/");
                        }
                    }
                    if (categoryNames.length > 1) {
                        industry.append("等" + categoryNames.length + "个行业");
                    }
                    communityViewHolder.industry.setText(industry.toString());
                } else {
                    communityViewHolder.industry.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Caches the child views of one inflated row. It is stored as the row's tag so getView can
         * skip repeated view lookups.
         */
        class CommunityViewHolder{
            private RelativeLayout merchantCommunityItem;
            private TextView title;
            private TextView subTitle;
            private TextView area;
            private TextView industry;
            private ImageView imageView;
            private CircleImageView subImageView;
            private ImageView lable;

        }
    }

}
