/*
 * Home-screen module that loads training items from a server API and shows them in a header plus
 * grid, staying hidden unless the response holds an item array. Each constructor inflates the
 * layout and calls getDate, which aborts any pending request before posting a new one; update
 * repeats the fetch and onDestroy cancels it. onRequestFinish fills the header title, a header
 * click that opens the response's MoreUrl, and a BeautyAdapter that acts as both grid adapter and
 * item-click listener; a null result, a missing array or a failed request hides the view. Most
 * HomeViewInterface lifecycle hooks are left empty.
 */
package com.dianping.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.adapter.BeautyAdapter;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.widget.MeasuredGridView;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dppos.R;
import com.dianping.merchant.home.hinterface.HomeViewInterface;
import com.dianping.utils.TitansIntentUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.paladin.b;

/**
 * 美业学院首页
 */

public class BeautySchoolView extends LinearLayout implements RequestHandler,HomeViewInterface{
    /**
     * Endpoint that getDate posts to; the response is read in onRequestFinish.
     */
    private String url = "https://mapi.example/beauty/traininghome.api";
    MApiRequest request;
    HomeModuleHeader moduleHeader;
    MeasuredGridView gvItem;
    public Context context;
    View rootView;
    BeautyAdapter adapter;

    static {
        b.a("fc48babafe20700b87381bfa764693a8");
    }

    public BeautySchoolView(Context context) {
        super(context);
        this.context=context;
        initView(context);
    }

    public BeautySchoolView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView(context);
    }

    public BeautySchoolView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BeautySchoolView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context=context;
        initView(context);
    }

    private void initView(Context context){
        // Hidden until onRequestFinish gets an item array, so an empty or failed load shows
        // nothing.
        setVisibility(GONE);
        // Inflated without attaching, then attached by addView below; the child views are looked
        // up on rootView.
        rootView = LayoutInflater.from(context).inflate(b.a(R.layout.beauty_school_view), this, false);
        moduleHeader = (HomeModuleHeader) rootView.findViewById(R.id.beauty_header);
        gvItem = (MeasuredGridView) rootView.findViewById(R.id.gvItem);
        gvItem.setSelector(new ColorDrawable(Color.TRANSPARENT));
        addView(rootView);
        // Every constructor starts the load, so the request is issued as soon as the view is
        // built.
        getDate();
    }

    void getDate(){
        // Aborts the previous request before replacing it, so a repeated call keeps only the
        // newest request in flight.
        if (request != null) {
            MerBaseApplication.instance().mapiService().abort(request,this,true);
        }
        request = BasicMApiRequest.mapiPost(url);
        MerBaseApplication.instance().mapiService().exec(request,this);
    }

    @Override
    public void onCreate(Bundle saveInfo) {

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
        // Cancels any pending load; clearing the field lets the next getDate skip its abort.
        if (request != null) {
            MerBaseApplication.instance().mapiService().abort(request,this,true);
            request = null;
        }
    }

    @Override
    public void update() {
        // Refreshing the module repeats the full load, aborting any request still running.
        getDate();
    }

    @Override
    public void accountChange() {

    }

    @Override
    public String getModuleIdentify() {
        return "MTAHomeBeautyUniversityEntryModule";
    }

    @Override
    public void moduleRedUpdate() {

    }

    @Override
    public void onRequestFinish(Request request, Response response) {
        // The result is cast to DPObject; only a non-null object with a TrainingHomeItem array
        // makes the module visible.
        DPObject dpObject = (DPObject) response.result();
        if (dpObject != null) {
            DPObject[] dpob = dpObject.getArray("TrainingHomeItem");
            if (null != dpob) {
                // The view event is logged only on the path that shows the module.
                Statistics.getChannel("cbg").writeModelView(null,"home_home_beautyuniversity_view",null,"c_8x7udnff");
                this.setVisibility(View.VISIBLE);
                moduleHeader.setTitleText(dpObject.getString("Title"));
                // Tapping the header opens the response's MoreUrl through JumpUrlCallBack.
                moduleHeader.setItemOnClickListener(new JumpUrlCallBack(dpObject.getString("MoreUrl")));
                // A new adapter is built for each response and also serves as the grid's
                // item-click listener.
                adapter = new BeautyAdapter(dpob,context);
                gvItem.setAdapter(adapter);
                gvItem.setOnItemClickListener(adapter);
            } else {
                this.setVisibility(View.GONE);
            }
        } else {
            this.setVisibility(View.GONE);
        }

    }

    /**
     * Holds one URL per response; onClick logs a tap event and opens that URL with the view's
     * context.
     */
    class JumpUrlCallBack implements OnClickListener {
        private String url;

        JumpUrlCallBack(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            Statistics.getChannel("cbg").writeModelClick(null,"home_home_beautyuniversity_more_tap",null,"c_8x7udnff");
            TitansIntentUtils.startActivity(context, this.url);
        }
    }
    @Override
    public void onRequestFailed(Request request, Response response) {
        // A failed request hides the module, as a missing result does.
        this.setVisibility(View.GONE);
    }
}
