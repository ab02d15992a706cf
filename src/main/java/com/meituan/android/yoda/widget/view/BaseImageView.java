/*
 * An image of the verification screens that keeps its report fields by handing every PageInfo
 * getter and setter to its own PageInfoImpl, with no other behaviour added to the image view.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.meituan.android.yoda.model.StatisticsModel;

/**
 * An image of the verification screens. It carries the page-report info of the
 * element (bid, request code, action, confirm type, page), kept in its own PageInfoImpl.
 */
public class BaseImageView extends AppCompatImageView implements StatisticsModel.PageInfo {

    /**
     * One instance per view, so two images never share report fields.
     */
    private final StatisticsModel.PageInfoImpl pageInfo = new StatisticsModel.PageInfoImpl();

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public StatisticsModel.PageInfo setBid(String bid) {
        // Each setter returns what the PageInfoImpl returns.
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

    @Override
    public long getPageDuration() {
        // The duration is computed by the PageInfoImpl; this view has no setter for it.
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
