/*
 * EditText wrapped in the configured UI theme that picks a default background, resolves a cursor
 * color, reports input focus to StatisticsModel and carries page statistics data. The cursor color
 * comes from UiConfigManager, or from the yodaCursorColor theme attribute when the config returns
 * -1, and it is applied on each attach to a window. The PageInfo getters and setters all forward
 * to a private PageInfoImpl.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.util.ActivityStateUtil;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.StyledAttributes;

public class BaseEditText extends AppCompatEditText implements StatisticsModel.PageInfo {

    private StatisticsModel.PageInfoImpl pageInfo = new StatisticsModel.PageInfoImpl();
    /**
     * -1 means no color has been resolved; onAttachedToWindow skips tinting while it holds that
     * value.
     */
    private int cursorColor = -1;

    static {
        PaladinResources.register("c6d17b9cf9921bcfbd09e6d752cebeb3");
    }

    public BaseEditText(Context context) {
        this(context, null);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        // The superclass gets the themed context. initAttributes resolves against the same
        // themed context through getContext().
        super(new ContextThemeWrapper(context, UiConfigManager.getConfig().getThemeRes()), attrs, defStyleAttr);
        initAttributes(getContext(), attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // The drawable is applied only when the attributes call for a default background and the
        // config has no custom background, so a background from XML or the config is kept.
        if (DisplayUtils.needsDefaultBackground(context, attrs)) {
            applyBackground();
        }
        loadStyle(context, attrs, defStyleAttr);
    }

    private void applyBackground() {
        if (!UiConfigManager.getConfig().hasCustomBackground()) {
            setBackgroundResource(PaladinResources.getResourceId(R.drawable.yoda_edittext_background));
        }
    }

    private void loadStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        // The config color is stored first; only when it is -1 is the theme attribute read, with
        // the default cursor color as fallback.
        if ((cursorColor = UiConfigManager.getConfig().getCursorColor()) == -1) {
            // Resolved against the themed context, the given attributes, defStyleAttr and
            // YodaBase_TextInputView as the default style; only one entry of the attribute array
            // is read.
            StyledAttributes array = StyledAttributes.obtain(
                    context,
                    attrs,
                    new int[]{
                            R.attr.yodaButtonLinkStyle,
                            R.attr.yodaContainerBackgroundDrawable,
                            R.attr.yodaCursorColor,
                            R.attr.yodaDialogBackgroundDrawable,
                            R.attr.yodaDialogSlideErrorBackgroundDrawable,
                            R.attr.yodaFrameColor,
                            R.attr.yodaNineDiagramCloseDrawable,
                            R.attr.yodaNineDiagramDividerDrawable,
                            R.attr.yodaNineDiagramDividerHeight,
                            R.attr.yodaNineDiagramDividerWidth,
                            R.attr.yodaNineDiagramTextColor,
                            R.attr.yodaSlideDialogIconFailureTintColor,
                            R.attr.yodaSlideDialogIconKeyTintColor,
                            R.attr.yodaSlideDialogIconSuccessTintColor,
                            R.attr.yodaSlideDialogTitle,
                            R.attr.yodaSlideFailedDrawable,
                            R.attr.yodaSlideKeyDrawable,
                            R.attr.yodaSlideProgressDrawable,
                            R.attr.yodaSlideSuccessDrawable,
                            R.attr.yodaSnackBar,
                            R.attr.yodaTextColorPrimary,
                            R.attr.yodaTextColorSecondary,
                            R.attr.yodaTextColorThird,
                            R.attr.yodaTextInputViewStyle,
                            R.attr.yodaToolbarBackgroundDrawable,
                            R.attr.yodaToolbarButtonTextColor,
                            R.attr.yodaToolbarNavigationIconColor,
                            R.attr.yodaToolbarTitleStyle,
                            R.attr.yodaVerifyButtonDisableGradientEnd,
                            R.attr.yodaVerifyButtonDisableGradientStart,
                            R.attr.yodaVerifyButtonEnableGradientEnd,
                            R.attr.yodaVerifyButtonEnableGradientStart,
                            R.attr.yodaVerifyButtonStyle,
                            R.attr.yodaVoiceVerifyGradientEnd,
                            R.attr.yodaVoiceVerifyGradientStart,
                            R.attr.yodaVoiceVerifyTintColor
                    },
                    defStyleAttr,
                    R.style.YodaBase_TextInputView
            );
            // index 2 is R.attr.yodaCursorColor
            cursorColor = array.getColor(2, DisplayUtils.getColor(R.color.yoda_default_cursor_color));
            // Recycled immediately after the single read, since the array is not needed
            // afterwards.
            array.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cursorColor != -1) {
            // Applied on attach rather than in the constructor, and again on every re-attach.
            ActivityStateUtil.setCursorColor(this, cursorColor);
        }
        // Replaces any focus listener set before attaching, so one set earlier by other code is
        // dropped.
        setOnFocusChangeListener(this::onFocusChange);
    }

    /**
     * Only gaining focus is recorded, with this view as the page info; losing focus is ignored.
     */
    final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            StatisticsModel.forPage(this)
                    .onInputFocused();
        }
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
     * Not part of the overridden set; it forwards to updatePageDuration, not to a plain setter.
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
