/*
 * A button of the verification screens that keeps report fields by handing every PageInfo getter
 * and setter to its own PageInfoImpl. applyTheme restyles its background from the shared UI config
 * at the time of the call. Report fields and theme are independent of each other.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.meituan.android.yoda.config.ui.UiConfig;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.util.DisplayUtils;

/**
 * A button of the verification screens. It carries the page-report info of the
 * element (bid, request code, action, confirm type, page), kept in its own PageInfoImpl.
 */
public class BaseButton extends AppCompatButton implements StatisticsModel.PageInfo {

    /**
     * One instance per button, so two buttons never share report fields.
     */
    private final StatisticsModel.PageInfoImpl pageInfo = new StatisticsModel.PageInfoImpl();

    public BaseButton(Context context) {
        super(context);
    }

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Colours the button by the UI config: the active colour while enabled (the normal one while
     * pressed), the ban colour while disabled; text in the config's text colour when it sets one.
     */
    public void applyTheme() {
        // The config is read when this is called; a later config change needs another applyTheme
        // call.
        UiConfig config = UiConfigManager.getConfig();
        // Each state gets its own drawable, all with the same 4 dp corners.
        GradientDrawable enabled = new GradientDrawable();
        enabled.setColor(config.getButtonActiveColor());
        enabled.setCornerRadius(DisplayUtils.dpToPx(4));
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(config.getButtonNormalColor());
        pressed.setCornerRadius(DisplayUtils.dpToPx(4));
        GradientDrawable disabled = new GradientDrawable();
        disabled.setColor(config.getButtonBanColor());
        disabled.setCornerRadius(DisplayUtils.dpToPx(4));
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, so disabled comes first to win
        // over pressed, and the empty set last catches every other state.
        background.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        background.addState(new int[]{}, enabled);
        // Replaces any background set in XML.
        setBackground(background);
    }

    @Override
    public StatisticsModel.PageInfo setBid(String bid) {
        // Setters return what the PageInfoImpl returns.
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
        // The duration comes from the PageInfoImpl; no setter for it exists here.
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
