/*
 * Loads a list of shop suggestions from the network and shows them as a flipping marquee beside an
 * image, inside a home module. Building the widget calls update, so a POST request starts at once.
 * A response replaces the content only when its serialized bytes differ from the last applied
 * result. A failure clears the module only if nothing has been loaded yet. rootView is inflated
 * detached and added only when the list is non-empty. A tap opens the ActionURL of the item the
 * marquee is currently showing.
 */
package com.dianping.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.fragment.HomeMainFragment;
import com.dianping.merchant.home.hinterface.HomeViewInterface;
import com.dianping.utils.TitansIntentUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 经营建议列表模块
 */
public class ManagerSuggestionsModule extends LinearLayout implements View.OnClickListener, HomeViewInterface {
    //网络请求地址
    private static final String URL = "https://mapi.example/merchant/index/fetchShopAdvise.mp";
    private ImageView ivImage;
    private MarqueenView marqueenView;
    private Context mContext;
    //渲染布局用到
    private LayoutInflater mInflater;
    //上次请求返回的结果，用来判断是否需要更新布局
    private DPObject lastQuestResult;
    //header view 根布局
    private View rootView;
    //网络请求实体
    private MApiRequest mRequest;

    static {
        b.a("a5a25694a334e19e278e2b363f6390ea");
    }

    public ManagerSuggestionsModule(Context context) {
        super(context);
        init(context);
    }

    public ManagerSuggestionsModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ManagerSuggestionsModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // attachToRoot is false, so the view stays detached until setData adds it. An empty result
        // therefore leaves this module with no children.
        rootView = mInflater.inflate(b.a(R.layout.management_suggestions), this, false);
        ivImage = (ImageView) rootView.findViewById(R.id.iv_img);
        marqueenView = (MarqueenView) rootView.findViewById(R.id.marqueenView);
        marqueenView.setOnClickListener(this);

        update();

    }

    @Override
    public void accountChange() {
        // Clearing the cache makes the next response apply even if it is identical. It also lets a
        // failed request clear the module again.
        lastQuestResult = null;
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
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * 发起网络请求
     */
    @Override
    public void update() {
        // Each call replaces mRequest. The callbacks compare by identity, so only the most recent
        // request's result or failure is handled, and a slower earlier request is ignored.
        mRequest = BasicMApiRequest.mapiPost(URL);
        MerBaseApplication.instance().mapiService().exec(mRequest, new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse response) {
                if (request == mRequest) {
                    mRequest = null;
                    DPObject result = (DPObject) response.result();
                    // Two results are treated as equal when their serialized byte arrays match
                    // exactly, and then the marquee is left running untouched.
                    if (null != lastQuestResult && Arrays.equals(result.toByteArray(), lastQuestResult.toByteArray())) {
                        return;
                    }
                    lastQuestResult = result;
                    setData(lastQuestResult);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest request, MApiResponse response) {
                if (request == mRequest) {
                    mRequest = null;
                    if (null != lastQuestResult) { //如果曾经加载过数据 就不处理
                        return;
                    }
                    resetModule();
                }
            }
        });
    }

    /**
     * 重置本模块
     */
    public void resetModule() {
        // Flipping stops before the marquee's children are removed, and then rootView itself is
        // detached from this module.
        marqueenView.stopFlipping();
        marqueenView.removeAllViews();
        removeAllViews();
    }

    /**
     * 设置数据
     *
     * @param dpObject
     */
    public void setData(DPObject dpObject) {
        // The module is reset first so each call rebuilds from empty. A missing or empty
        // "ShopAdviseList" leaves the module blank.
        resetModule();
        if (dpObject.getArray("ShopAdviseList") != null && dpObject.getArray("ShopAdviseList").length > 0) {
            ImageLoader.getInstance().displayImage(dpObject.getString("PicURL"), ivImage);
            // This is safe to add each time because resetModule has just removed rootView, so it
            // never has two parents.
            addView(rootView);
            marqueenView.startListFlipping(Arrays.asList(dpObject.getArray("ShopAdviseList")));
            //广告位曝光打点
            for (DPObject cell : dpObject.getArray("ShopAdviseList")) {
                try{
                    Map<String, Object> valLab = new HashMap<>();
                    valLab.put("biz_id", cell.getString("AdviseType"));  //广告类型
                    String cid = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                    Statistics.getChannel("cbg").writeModelView(cid, "home_home_suggestion_view", valLab, "c_8x7udnff");

                }catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onClick(View v){
        if(v == marqueenView){
            // Navigation happens only when the marquee has children and its current view carries a
            // DPObject tag. That tag supplies both the analytics AdviseType and the ActionURL.
            if(marqueenView.getChildCount() > 0 && marqueenView.getCurrentView().getTag() instanceof  DPObject){
                DPObject dpObject = (DPObject) marqueenView.getCurrentView().getTag();

                try{
                    Map<String, Object> valLab = new HashMap<>();
                    valLab.put("biz_id", dpObject.getString("AdviseType"));  //广告类型
                    String cid = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                    Statistics.getChannel("cbg").writeModelClick(cid, "home_home_suggestion_tap", valLab, "c_8x7udnff");

                }catch (Exception e) {

                }

                TitansIntentUtils.startActivity(mContext, dpObject.getString("ActionURL"));
            }
        }
    }

    @Override
    public String getModuleIdentify() {
        return "MTAHomeSuggestionModule";
    }

    @Override
    public void moduleRedUpdate() {

    }
}
