package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.model.report;

/**
 * Plain View that carries page-report info. Every PageInfo method delegates to this instance's own
 * PageInfoImpl, so values are never shared between views.
 */
public class BaseView extends View implements report.PageInfo {

    private report.PageInfoImpl pageInfo = new report.PageInfoImpl();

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
     * The four-argument View constructor exists only from API 21, so this overload must not be
     * called on older devices.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public report.PageInfo setBid(String bid) {
        return pageInfo.setBid(bid);
    }

    @Override
    public String getBid() {
        return pageInfo.getBid();
    }

    @Override
    public report.PageInfo setConfirmType(int confirmType) {
        return pageInfo.setConfirmType(confirmType);
    }

    @Override
    public int getConfirmType() {
        return pageInfo.getConfirmType();
    }

    @Override
    public report.PageInfo setRequestCode(String requestCode) {
        return pageInfo.setRequestCode(requestCode);
    }

    @Override
    public String getRequestCode() {
        return pageInfo.getRequestCode();
    }

    public report.PageInfo setPageDuration(long duration) {
        // Forwards to updatePageDuration rather than a same-named setter. Unlike its neighbours,
        // it is not marked as an override.
        return pageInfo.updatePageDuration(duration);
    }

    @Override
    public long getPageDuration() {
        return pageInfo.getPageDuration();
    }

    @Override
    public report.PageInfo setAction(String action) {
        return pageInfo.setAction(action);
    }

    @Override
    public String getAction() {
        return pageInfo.getAction();
    }

    @Override
    public report.PageInfo setPageCid(String pageCid) {
        return pageInfo.setPageCid(pageCid);
    }

    @Override
    public String getPageCid() {
        return pageInfo.getPageCid();
    }

    @Override
    public report.PageInfo setPageInfoKey(String pageInfoKey) {
        return pageInfo.setPageInfoKey(pageInfoKey);
    }

    @Override
    public String getPageInfoKey() {
        return pageInfo.getPageInfoKey();
    }

}
