/*
 * A home-screen LinearLayout that fetches marketing activities for the current customer and shows
 * at most two of them as cards. The constructor starts a speed-monitor event, inflates the layout
 * once and calls update, which posts the customerId to a fixed endpoint. When a reply differs byte
 * for byte from the previous one, it logs a "view" statistic per item and calls initView. initView
 * re-attaches the inflated layout and fills the title and "more" link. setViewShow then picks the
 * two-card or single-card subview, and setViewData fills it. An empty item list clears the module
 * instead. The lifecycle callbacks do nothing.
 */
package com.dianping.merchant.home.module;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.android_jla_home_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.home.hinterface.HomeViewInterface;
import com.dianping.merchant.home.hinterface.SeizeActResourecesOnClickListener;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.CircleImageView;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.GAUserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 资源区
 */
public class SeizeActResourcesModule extends LinearLayout implements HomeViewInterface {

    private static final String SEIZE_RESOURCES_URL = "https://api.merchant.example/mktIndex/marketModel/activityInfo.mp";
    int moduleHeight = 0;
    private TextView text_home_seize_sources_activity_name_left;
    private TextView text_home_seize_sources_title_name;

    private TextView text_home_seize_sources_activity_name_right;
    private TextView text_home_seize_sources_word_describe_left;
    private TextView text_home_seize_sources_word_describe_right;
    private TextView text_home_seize_sources_word_join_account_left;
    private TextView text_home_seize_sources_word_join_account_right;
    private CircleImageView img_home_seize_sources_activity_avatar_left;
    private CircleImageView img_home_seize_sources_activity_avatar_right;

    private RelativeLayout rele_home_seize_sources_activity_left;
    private RelativeLayout rele_home_seize_sources_activity_right;
    private LinearLayout liner_home_seize_resources_more;
    private Context mContext;
    private LayoutInflater mInflater;
    private SeizeActResourecesOnClickListener onClickListener;

    public View showView, mainView;
    public View home_seize_sources_one, home_seize_sources_two;

    private MApiRequest mRequest;
    private DPObject mData;
    private DPObject[] sourecesList;
    DisplayImageOptions displayImageOptions;
    private DPObject lastQuestResult;

    public SeizeActResourcesModule(Context context) {
        super(context);
        MerBaseApplication.instance().speedMonitor().startEvent("homepage_seize_activity");
        mInflater = LayoutInflater.from(context);
        mainView = inflate(context, R.layout.item_home_seize_sources, null);
        moduleHeight = mainView.getMeasuredHeight();
        // Must be set before update(), which reads mContext for the account service and for
        // statistics.
        mContext = context;
        update();
    }

    public void initView(DPObject _mdata) {
        // One placeholder drawable is used while loading, for an empty URI and on failure; images
        // are cached in memory and on disk.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.dpmerchant_no_pic)
                .showImageForEmptyUri(R.drawable.dpmerchant_no_pic)
                .showImageOnFail(R.drawable.dpmerchant_no_pic)
                .build();
        // The same mainView is re-added on every refresh, and Android rejects adding a view that
        // already has a parent, so all children are removed first.
        resetModule();
        addView(mainView);
        mData = _mdata;
        sourecesList = mData.getArray("ActivityItems");

        home_seize_sources_one = mainView.findViewById(R.id.home_seize_sources_one);
        home_seize_sources_two = mainView.findViewById(R.id.home_seize_sources_two);
        liner_home_seize_resources_more = (LinearLayout) mainView.findViewById(R.id.liner_home_seize_resources_more);
        text_home_seize_sources_title_name = (TextView) mainView.findViewById(R.id.text_home_seize_sources_title_name);
        text_home_seize_sources_title_name.setText(mData.getString("ActivityTitleName"));
        String titleUrl = mData.getString("ActivityTitleUrl");
        // The URL is read from mData at click time, so the link follows the most recent response
        // rather than the one shown when the listener was set.
        liner_home_seize_resources_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GAHelper.instance().contextStatisticsEvent(mContext, "home_activity_more", null, "tap");
                TitansIntentUtils.startActivity(mContext, mData.getString("ActivityTitleUrl"));
            }
        });
        // Caps the card count at two: five items give 2, one item gives 1; items past the first
        // two are not shown.
        setViewShow(sourecesList.length > 2 ? 2 : sourecesList.length);
        setViewData(sourecesList.length > 2 ? 2 : sourecesList.length);

    }

    /**
     * @param size 显示模块中子模块个数（1、2）
     */
    public void setViewShow(int size) {
        // home_seize_sources_one is the two-card layout and home_seize_sources_two the single-card
        // one. For size 0 or less nothing changes and showView keeps its previous value.
        if (size > 1) {
            home_seize_sources_one.setVisibility(VISIBLE);
            home_seize_sources_two.setVisibility(GONE);
            showView = home_seize_sources_one;
        } else if (size == 1) {
            home_seize_sources_one.setVisibility(GONE);
            home_seize_sources_two.setVisibility(VISIBLE);
            showView = home_seize_sources_two;

            // With one card the whole single-card view opens item 0. In the two-card case, each
            // card gets its own listener in setViewData instead.
            final DPObject url = sourecesList[0];
            home_seize_sources_two.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GAUserInfo gaUserInfo = new GAUserInfo();
                    gaUserInfo.biz_id = url.getString("ActivityId");
                    GAHelper.instance().contextStatisticsEvent(mContext, "home_activity", gaUserInfo, "tap");

                    goToActivity(url);
                }
            });
        }
    }

    /**
     * @param size 需要显示显示活动的个数
     */
    public void setViewData(int size) {
        // Case 2 has no break and falls through to case 1, so the left card (item 0) is filled for
        // both sizes. Case 2 only adds the right card and both card click listeners.
        switch (size) {
            case 2://有两条活动
                text_home_seize_sources_activity_name_right = (TextView) showView.findViewById(R.id.text_home_seize_sources_activity_name_right);
                text_home_seize_sources_word_describe_right = (TextView) showView.findViewById(R.id.text_home_seize_sources_word_describe_right);
                text_home_seize_sources_word_join_account_right = (TextView) showView.findViewById(R.id.text_home_seize_sources_word_join_account_right);
                img_home_seize_sources_activity_avatar_right = (CircleImageView) showView.findViewById(R.id.img_home_seize_sources_activity_avatar_right);
                rele_home_seize_sources_activity_right = (RelativeLayout) showView.findViewById(R.id.rele_home_seize_sources_activity_right);
                rele_home_seize_sources_activity_left = (RelativeLayout) showView.findViewById(R.id.rele_home_seize_sources_activity_left);

                text_home_seize_sources_activity_name_right.setText(sourecesList[1].getString("Title"));
                text_home_seize_sources_word_describe_right.setText(sourecesList[1].getString("ActivityDesc"));
                text_home_seize_sources_word_join_account_right.setText(getFormateCount(sourecesList[1].getString("ActivityCount")));
                ImageLoader.getInstance().displayImage(sourecesList[1].getString("ActivityIcon"), img_home_seize_sources_activity_avatar_right, displayImageOptions);

                final DPObject url2 = sourecesList[1];
                rele_home_seize_sources_activity_right.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GAUserInfo gaUserInfo = new GAUserInfo();
                        gaUserInfo.biz_id = url2.getString("ActivityId");
                        GAHelper.instance().contextStatisticsEvent(mContext, "home_activity", gaUserInfo, "tap");
                        goToActivity(url2);
                    }
                });

                final DPObject url = sourecesList[0];
                rele_home_seize_sources_activity_left.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GAUserInfo gaUserInfo = new GAUserInfo();
                        gaUserInfo.biz_id = url.getString("ActivityId");
                        GAHelper.instance().contextStatisticsEvent(mContext, "home_activity", gaUserInfo, "tap");
                        goToActivity(url);
                    }
                });
            // The single-card layout must use the same "left" view ids, since both layouts are
            // searched through showView with these ids.
            case 1://有1条活动
                text_home_seize_sources_activity_name_left = (TextView) showView.findViewById(R.id.text_home_seize_sources_activity_name_left);
                text_home_seize_sources_word_describe_left = (TextView) showView.findViewById(R.id.text_home_seize_sources_word_describe_left);
                text_home_seize_sources_word_join_account_left = (TextView) showView.findViewById(R.id.text_home_seize_sources_word_join_account_left);
                img_home_seize_sources_activity_avatar_left = (CircleImageView) showView.findViewById(R.id.img_home_seize_sources_activity_avatar_left);

                text_home_seize_sources_activity_name_left.setText(sourecesList[0].getString("Title"));
                text_home_seize_sources_word_describe_left.setText(sourecesList[0].getString("ActivityDesc"));
                text_home_seize_sources_word_join_account_left.setText(getFormateCount(sourecesList[0].getString("ActivityCount")));
                ImageLoader.getInstance().displayImage(sourecesList[0].getString("ActivityIcon"), img_home_seize_sources_activity_avatar_left, displayImageOptions);
                break;
            // Size 0 leaves whatever the views already show.
            default:

                break;
        }
    }

    /**
     * Overloads View.setOnClickListener because the parameter type differs; it only stores the
     * listener.
     */
    public void setOnClickListener(SeizeActResourecesOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private void resetModule() {
        this.removeAllViews();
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
    public void update() {
        // Parameters are a flat key/value array, e.g. ["customerId", "12345"]; the empty-string
        // concatenation turns the id into text.
        ArrayList<String> paramList = new ArrayList<String>();
        paramList.add("customerId");
        paramList.add("" + DefaultAccountService.getInstance(mContext).customerId());
        mRequest = BasicMApiRequest.mapiPost(SEIZE_RESOURCES_URL,
                paramList.toArray(new String[paramList.size()]));
        MerBaseApplication.instance().mapiService().exec(mRequest, new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
                // mRequest is replaced on every update call. Comparing by identity drops replies
                // to an older request that a later call superseded.
                if (mRequest == mApiRequest) {
                    // Step 1 marks the reply's arrival. Steps 2 and send follow rendering and run
                    // only when the content changed, so an identical reply leaves the event
                    // unsent.
                    MerBaseApplication.instance().speedMonitor().addEvent("homepage_seize_activity", 1);
                    mRequest = null;
                    DPObject dpObject = (DPObject) mApiResponse.result();
                    // Comparing the serialized bytes skips rebuilding the views when nothing
                    // changed. The first reply is always processed because lastQuestResult starts
                    // null.
                    if (lastQuestResult == null || !Arrays.equals(dpObject.toByteArray(), lastQuestResult.toByteArray())) {
                        lastQuestResult = dpObject;
                        DPObject[] list = dpObject.getArray("ActivityItems");
                        // A missing or empty list clears the module instead of showing stale
                        // cards.
                        if (list != null && list.length > 0) {
                            GAUserInfo gaUserInfo = null;
                            // One "view" event is logged per returned item, including items beyond
                            // the two that are displayed.
                            for (DPObject res : list) {
                                gaUserInfo = new GAUserInfo();
                                gaUserInfo.biz_id = res.getString("ActivityId");
                                GAHelper.instance().contextStatisticsEvent(mContext, "home_activity", gaUserInfo, "view");
                            }
                            initView(dpObject);
                        } else {
                            resetModule();
                        }
                        MerBaseApplication.instance().speedMonitor().addEvent("homepage_seize_activity", 2);
                        MerBaseApplication.instance().speedMonitor().sendEvent("homepage_seize_activity");
                    }
                }
            }

            @Override
            public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
                // On failure only the pending-request marker is cleared. lastQuestResult and the
                // current views stay as they were.
                if (mRequest == mApiRequest) {
                    mRequest = null;
                }
            }
        });
    }

    @Override
    public void moduleRedUpdate() {

    }


    private void goToActivity(DPObject dpObject) {
        TitansIntentUtils.startActivity(mContext, dpObject.getString("ActivityUrl"));
    }

    /**
     * Adds grouping separators and drops decimals, e.g. "1234567" becomes "1,234,567" and "1234.6"
     * becomes "1,235" in a comma-grouping locale. null is returned unchanged, and a non-numeric
     * string makes parseDouble throw NumberFormatException.
     */
    public String getFormateCount(String formateString) {
        if (formateString != null) {
            DecimalFormat df = new DecimalFormat("#,###");
            formateString = df.format(Double.parseDouble(formateString));
        }
        return formateString;
    }
}
