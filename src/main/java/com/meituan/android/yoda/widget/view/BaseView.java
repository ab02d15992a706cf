/*
 * Plain View that carries statistics page information by forwarding every PageInfo getter and
 * setter to its own PageInfoImpl; it adds no drawing, measuring or input handling of its own. Each
 * constructor passes its arguments straight to the matching View constructor.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.model.StatisticsModel;

public class BaseView extends View implements StatisticsModel.PageInfo {

    /**
     * Per-view storage, so two BaseView instances never share page values.
     */
    private StatisticsModel.PageInfoImpl pageInfo = new StatisticsModel.PageInfoImpl();

    static {
        PaladinResources.register("fade390a33fc36b5dcf9f439fb8f848f");
    }

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * View's four-argument constructor exists only from API 21, so this constructor must only be
     * called on those versions.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public StatisticsModel.PageInfo setBid(String bid) {
        return pageInfo.setBid(bid);
    }

    @Override
    public String getBid() {
        return pageInfo.getBid();
    }

    @Override
    public StatisticsModel.PageInfo setConfirmType(int confirmType) {
        return pageInfo.setConfirmType(confirmType);
    }

    @Override
    public int getConfirmType() {
        return pageInfo.getConfirmType();
    }

    @Override
    public StatisticsModel.PageInfo setRequestCode(String requestCode) {
        return pageInfo.setRequestCode(requestCode);
    }

    @Override
    public String getRequestCode() {
        return pageInfo.getRequestCode();
    }

    /**
     * Not annotated as an override; it forwards to updatePageDuration, so the stored value follows
     * that method's update rule.
     */
    public StatisticsModel.PageInfo setPageDuration(long duration) {
        return pageInfo.updatePageDuration(duration);
    }

    @Override
    public long getPageDuration() {
        return pageInfo.getPageDuration();
    }

    @Override
    public StatisticsModel.PageInfo setAction(String action) {
        return pageInfo.setAction(action);
    }

    @Override
    public String getAction() {
        return pageInfo.getAction();
    }

    @Override
    public StatisticsModel.PageInfo setPageCid(String pageCid) {
        return pageInfo.setPageCid(pageCid);
    }

    @Override
    public String getPageCid() {
        return pageInfo.getPageCid();
    }

    @Override
    public StatisticsModel.PageInfo setPageInfoKey(String pageInfoKey) {
        return pageInfo.setPageInfoKey(pageInfoKey);
    }

    @Override
    public String getPageInfoKey() {
        return pageInfo.getPageInfoKey();
    }

}
