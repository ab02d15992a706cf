/*
 * Shows one home-page article card from a single merchant API call, plus a link to more articles.
 * Construction inflates the layout, sizes the image and starts a fetch at once. onRequestFinish
 * caches the DPObject and hands it to setData, which attaches the card only when the response
 * lists at least one article. The flags isSuccess and isFirst, set by the two request callbacks,
 * decide whether clicks open pages and whether a failure clears the view. The host page asks for
 * refreshes through update and upload.
 */
package com.dianping.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dppos.R;
import com.dianping.merchant.home.hinterface.HomeViewInterface;
import com.dianping.utils.PXUtils;
import com.dianping.utils.TitansIntentUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.paladin.b;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Title: 首页>>生意经
 */

public class SuccessfulCaseView extends LinearLayout implements View.OnClickListener, RequestHandler, HomeViewInterface {
  String successCaseURL = "https://merchant-api.example/merchant/index/loadappindexexpertise.mp";
  /**
   * Latest request still in flight, kept so getData can abort it before starting another.
   */
  MApiRequest request;
  TextView tvMore, tvTitle;
  ImageView imageView;
  String url, picUrl, picJumpUrl, articleId;
  /**
   * Set true by a finished request and false by a failed one; onClick opens nothing while it is
   * false.
   */
  boolean isSuccess = false;
  DisplayImageOptions displayImageOptions;
  Context context;
  /**
   * Stays true until a request first finishes, so only failures before any success clear the view.
   */
  boolean isFirst = true;
  /**
   * Inflated without attaching; setData adds it only when there is an article to show.
   */
  View rootView;
  /**
   * Last response, which upload(false) reuses to redraw without a network call.
   */
  DPObject resultObject;

    static {
        b.a("578005575bbb8529b14281af1c4e57b9");
    }

    public SuccessfulCaseView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public SuccessfulCaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public SuccessfulCaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SuccessfulCaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView(context);
    }

    private void initView(Context context){
        rootView = LayoutInflater.from(context).inflate(b.a(R.layout.home_success_case), this, false);
        displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(b.a(R.drawable.default_successful_case)).showImageForEmptyUri(b.a(R.drawable.default_successful_case)).showImageOnFail(b.a(R.drawable.default_successful_case)).build();
        imageView = (ImageView) rootView.findViewById(R.id.imageView);
        setImageViewHeight(imageView);
        imageView.setOnClickListener(this);
        tvMore = (TextView) rootView.findViewById(R.id.tvMore);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvMore.setOnClickListener(this);
        // Starts the first fetch during construction, so every constructor sends a request.
        upload(true);
    }

    /**
     * With isForce true this always refetches; otherwise it redraws from resultObject when a
     * response is cached and fetches only when none is.
     */
    public void upload(boolean isForce) {
        if (isForce) {
            getData();
        } else {
            if (resultObject != null) {
                setData(resultObject);
            } else {
                getData();
            }
        }
    }

    private void getData() {
        // Aborting the earlier request stops an older, slower response from overwriting a newer
        // one.
        if (request != null) {
            MerBaseApplication.instance().mapiService().abort(request, this, true);
        }
        request = BasicMApiRequest.mapiPost(successCaseURL);
        MerBaseApplication.instance().mapiService().exec(request, this);
    }

    @Override
    public void onRequestFinish(Request request, Response response) {
        isSuccess = true;
        isFirst = false;
        // Cached before rendering so a later upload(false) can reuse it.
        resultObject = (DPObject) response.result();
        setData(resultObject);
    }

    private void setData(DPObject object) {
        // Clearing first means a response with an empty article list leaves this view empty, so
        // the card disappears from the page.
        removeAllViews();
        url = object.getString("MoreArticlesUrl");//更多
        DPObject[] array = object.getArray("BusinessExpertiseArticles");
        if (array.length > 0) {
            addView(rootView);
            // Only the first article is shown; any others in the array are ignored.
            DPObject o = array[0];
            articleId = o.getInt("ArticleId") + "";
            picJumpUrl = o.getString("OriginTextUrl");
            picUrl = o.getString("CoverImageUrl");
            // Falls back to the fixed default title when ModuleName is null or empty.
            if(!TextUtils.isEmpty(object.getString("ModuleName"))){
                tvTitle.setText(object.getString("ModuleName"));
            }else {
                tvTitle.setText("生意经");
            }
            ImageLoader.getInstance().displayImage(picUrl, imageView, displayImageOptions);

            // Logs an exposure event with the shown article's id each time the card is drawn.
            Map<String, Object> values = new HashMap<>();
            values.put("biz_id", articleId);
            com.meituan.android.common.statistics.Statistics.getChannel("cbg").writeModelView(null, "home_home_info_view", values, "c_8x7udnff");
        }
    }

    @Override
    public void onRequestFailed(Request request, Response response) {
        isSuccess = false;
        // A failure after an earlier success keeps the card that is already drawn.
        if(isFirst) {
            removeAllViews();
        }
    }

    @Override
    public void onClick(View v) {
        // Both click targets are blocked while the last request has failed, and a try-again-later
        // toast is shown instead.
        if (!isSuccess) {
            Toast.makeText(context, "功能暂不可用，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        // tvMore opens the list page from MoreArticlesUrl, while imageView opens the shown
        // article's original-text page and logs a click with its id.
        if (v == tvMore) {
            com.meituan.android.common.statistics.Statistics.getChannel("cbg").writeModelClick(null, "home_home_info_more_tap", null, "c_8x7udnff");
            TitansIntentUtils.startActivity(context, url);
        } else if (v == imageView) {
            //跳转到生意经详情
            TitansIntentUtils.startActivity(context, picJumpUrl);
            Map<String, Object> values = new HashMap<>();
            values.put("biz_id", articleId);
            com.meituan.android.common.statistics.Statistics.getChannel("cbg").writeModelClick(null, "home_home_info_tap", values, "c_8x7udnff");
        }
    }

    /**
     * Sets the image height to half of the screen width minus a 15 dip margin on each side, as
     * converted by PXUtils.dip2px. For a 1080-pixel-wide screen where that conversion gives 45,
     * the height is (1080 - 90) / 2 = 495. The cast assumes the image's layout parameters are
     * LinearLayout ones.
     */
    private void setImageViewHeight(ImageView imageView) {
        if (imageView != null) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView.getLayoutParams(); //取控件imageView当前的布局参数
            linearParams.height = (dm.widthPixels - PXUtils.dip2px(context, 15.0F) * 2) / 2;
            imageView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件imageView中
        }
    }

    /**
     * The HomeViewInterface lifecycle callbacks need no work in this view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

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

    /**
     * A home-page refresh always refetches instead of redrawing the cached response.
     */
    @Override
    public void update() {
        upload(true);
    }

    @Override
    public void accountChange() {

    }

    @Override
    public void moduleRedUpdate() {
        //do nothing
    }

    @Override
    public String getModuleIdentify() {
        // Fixed key that identifies this module to the home page.
        return "MTAHomeSuccessCaseModule";
    }
}
