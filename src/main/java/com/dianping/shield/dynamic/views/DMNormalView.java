/*
 * Renders one dynamic list cell and its long-press action menu. update() stores the item, applies
 * its margins and arrow placement from the item's cellInfo JSON, paints the content into the
 * wrapper view, then wires the long-press actions. A long press opens an overlay built by
 * showActionLayer, with one round button per action info from createActionItem; tapping the
 * overlay or a button calls hideActionLayer. When the host is a DynamicAgent, its
 * normalViewWithContextMenu field records the cell whose overlay is open, so opening another
 * closes it first. A button tap can forward row, section, data and context to the host's
 * callMethod and can delete the cell when the action is destructive.
 */
package com.dianping.shield.dynamic.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.dppos.R;
import com.dianping.shield.component.utils.TintColorUtil;
import com.dianping.shield.dynamic.agent.DynamicAgent;
import com.dianping.shield.dynamic.items.DynamicModuleNormalCellItem;
import com.dianping.shield.dynamic.objects.DynamicModuleCellActionInfo;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ICommonHost;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.dianping.shield.dynamic.utils.DMViewUtils;
import com.meituan.android.paladin.b;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DMNormalView extends DMBaseMarginView {
    private DMWrapperView wrapperView;
    /**
     * Last item passed to update(); updateActions, showActionLayer and the button handlers all
     * read it, so update() must run before any of them.
     */
    private DynamicModuleNormalCellItem mNormalCellItem;
    /**
     * Overlay holding the action buttons; it stays GONE until a long press and is sized to
     * normalCellView when shown.
     */
    private LinearLayout mActionContainer;
    /**
     * Content row that is dimmed while the overlay is open; its laid-out size sets the overlay and
     * button sizes.
     */
    private LinearLayout normalCellView;

    public DMNormalView(Context context) {
        this(context, null);
    }

    public DMNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The lookups below depend on the wrapper, action container and normal cell ids existing
        // in this layout.
        inflate(context, b.a(R.layout.pm_picasso_normal_view), this);
        wrapperView = (DMWrapperView) findViewById(R.id.wrapper_picasso_view);
        mActionContainer = findViewById(R.id.action_container);
        normalCellView = findViewById(R.id.normal_cell_view);
    }

    public void update(DynamicModuleNormalCellItem normalCellItem) {
        this.mNormalCellItem = normalCellItem;
        super.updateCommon(normalCellItem);
        wrapperView.paintInput(mHoloAgent, normalCellItem.getViewItemData());
        FrameLayout arrowFl = findViewById(R.id.arrow_wrapper);
        // The arrow shows only when cellInfo exists and showArrow is true; a missing key hides it.
        if (normalCellItem.getCellInfo() != null && normalCellItem.getCellInfo().optBoolean("showArrow")) {
            arrowFl.setVisibility(VISIBLE);
        } else {
            arrowFl.setVisibility(GONE);
        }
        // optInt gives 0 for a missing key, so an absent offset means no shift.
        int arrowPositionType = normalCellItem.getCellInfo().optInt("arrowPositionType");
        int arrowOffset = normalCellItem.getCellInfo().optInt("arrowOffset");
        // In CellCenter mode the vertical cell margins become top and bottom margins of the
        // wrapper, and this view keeps only horizontal padding.
        if (arrowPositionType == DMConstant.ArrowPositionType.CellCenter.ordinal()) {//cellcenter
            setPadding(ViewUtils.dip2px(getContext(), normalCellItem.getLeftCellMargin()),
                    0,
                    ViewUtils.dip2px(getContext(), normalCellItem.getRightCellMargin()),
                    0);
            LinearLayout.LayoutParams normalCellLp = (LinearLayout.LayoutParams) wrapperView.getLayoutParams();
            normalCellLp.topMargin = DMUtils.dip2pxCut(getContext(), normalCellItem.getTopCellMargin());
            normalCellLp.bottomMargin = DMUtils.dip2pxCut(getContext(), normalCellItem.getBottomCellMargin());
            // The offset is doubled before it becomes a margin; for example 4 becomes an 8 dp top
            // margin below.
            arrowOffset *= 2;
        } else {
            // Every other mode puts all four cell margins on this view's padding and zeroes the
            // wrapper's vertical margins, so values left by an earlier CellCenter update on the
            // same view are removed.
            setPadding(ViewUtils.dip2px(getContext(), normalCellItem.getLeftCellMargin()),
                    DMUtils.dip2pxCut(getContext(), normalCellItem.getTopCellMargin()),
                    ViewUtils.dip2px(getContext(), normalCellItem.getRightCellMargin()),
                    DMUtils.dip2pxCut(getContext(), normalCellItem.getBottomCellMargin()));
            LinearLayout.LayoutParams wrapperLp = (LinearLayout.LayoutParams) wrapperView.getLayoutParams();
            wrapperLp.topMargin = 0;
            wrapperLp.bottomMargin = 0;
            // These are the arrow frame's params, not the wrapper's; their gravity aligns the
            // arrow against the content. A type that matches none of the three branches keeps the
            // previous gravity.
            LinearLayout.LayoutParams normalCellLp = (LinearLayout.LayoutParams) arrowFl.getLayoutParams();
            if (arrowPositionType == DMConstant.ArrowPositionType.ContentCenter.ordinal()) {//contentcenter
                normalCellLp.gravity = Gravity.CENTER_VERTICAL;
                arrowOffset *= 2;
            } else if (arrowPositionType == DMConstant.ArrowPositionType.ContentTop.ordinal()) { //contenttop
                normalCellLp.gravity = Gravity.TOP;
            } else if (arrowPositionType == DMConstant.ArrowPositionType.ContentBottom.ordinal()) { //contentbottom
                normalCellLp.gravity = Gravity.BOTTOM;
            }
        }

        ImageView arrowIv = findViewById(R.id.arrow);

        // Tint is applied only when the key is present.
        if (normalCellItem.getCellInfo().has("arrowTintColor")) {
            TintColorUtil.setTintColor(arrowIv, DMUtils.parseColor(normalCellItem.getCellInfo().optString("arrowTintColor")));
        }

        FrameLayout.LayoutParams arrowLayoutParams = (FrameLayout.LayoutParams) arrowIv.getLayoutParams();
        // The offset's sign picks the side: 6 gives a 6 dp top margin, and -3 gives a 3 dp bottom
        // margin. The other side is always reset to 0.
        if (arrowOffset >= 0) {
            arrowLayoutParams.topMargin = ViewUtils.dip2px(getContext(), arrowOffset);
            arrowLayoutParams.bottomMargin = 0;
        } else {
            arrowLayoutParams.topMargin = 0;
            arrowLayoutParams.bottomMargin = ViewUtils.dip2px(getContext(), -arrowOffset);
        }
        // Setting the params again makes the new margins take effect.
        arrowIv.setLayoutParams(arrowLayoutParams);

        // When DMUtils.isDP() holds, the arrow uses the pm_dp_arrow drawable instead of the
        // layout's image.
        if (DMUtils.isDP()) {
            arrowIv.setImageResource(b.a(R.drawable.pm_dp_arrow));
        }
        updateActions();
        DMViewUtils.setPicassoViewParentClip(wrapperView);
    }

    /**
     * With no actions the long-press listener is removed, so a reused view does not keep an
     * earlier item's menu. Otherwise a long press opens the overlay and returns true to consume
     * the event, and a tap on the overlay's empty area closes it.
     */
    private void updateActions() {
        if (mNormalCellItem.actionInfoList == null || mNormalCellItem.actionInfoList.size() <= 0) {
            setOnLongClickListener(null);
            return;
        }
        mActionContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideActionLayer();
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showActionLayer();
                return true;
            }
        });
    }

    /**
     * Restores full opacity and hides the overlay; calling it while already hidden changes
     * nothing.
     */
    public void hideActionLayer() {
        normalCellView.setAlpha(1);
        mActionContainer.setVisibility(GONE);
    }

    public void showActionLayer() {
        // Closes whichever cell the agent last recorded, then records this one; hosts that are not
        // a DynamicAgent skip this step.
        if (this.mHoloAgent instanceof DynamicAgent) {
            DMNormalView normalViewWithContextMenu = ((DynamicAgent) mHoloAgent).normalViewWithContextMenu;
            if (normalViewWithContextMenu != null) {
                normalViewWithContextMenu.hideActionLayer();
            }
            ((DynamicAgent) mHoloAgent).normalViewWithContextMenu = this;
        }
        normalCellView.setAlpha(0.5f);
        mActionContainer.setVisibility(VISIBLE);

        // The overlay copies the content row's current laid-out size so it covers the row exactly.
        int containerWidth = normalCellView.getWidth();
        int containerHeight = normalCellView.getHeight();
        ViewGroup.LayoutParams containerLayoutParams = mActionContainer.getLayoutParams();
        containerLayoutParams.width = containerWidth;
        containerLayoutParams.height = containerHeight;
        mActionContainer.setLayoutParams(containerLayoutParams);

        // Buttons from an earlier opening are cleared so repeated long presses do not stack them.
        mActionContainer.removeAllViews();
        int defaultActionWidthHeight = ViewUtils.dip2px(getContext(), 70);
        // The button side is 70 dp, capped by the row height; at 3x density a 150 px row gives 150
        // px buttons instead of 210 px.
        int actionWidthHeight = normalCellView.getHeight() < defaultActionWidthHeight ? normalCellView.getHeight() : defaultActionWidthHeight;

        int itemCount = mNormalCellItem.actionInfoList.size();
        // Each button gets this margin on both sides. Integer division truncates the result. For
        // example, width 1080 with two 210 px buttons gives (1080 - 420) / 6 = 110. If the buttons
        // together are wider than the row, the margin is negative.
        int itemMarginLeft = (containerWidth - itemCount * actionWidthHeight) / ((itemCount + 1) * 2);

        for (DynamicModuleCellActionInfo actionInfo : mNormalCellItem.actionInfoList) {
            createActionItem(actionInfo, actionWidthHeight, itemMarginLeft);
        }
    }

    /**
     * Builds one vertical button: a colored rounded background, an optional icon above an optional
     * title, and a click handler. The button is added to the overlay and returned.
     */
    public View createActionItem(final DynamicModuleCellActionInfo actionInfo, int actionWidthHeight, int itemMarginLeft) {
        LinearLayout actionButton = new LinearLayout(getContext());

        actionButton.setOrientation(LinearLayout.VERTICAL);

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(DMUtils.parseColor(actionInfo.backgroundColor));
        // A 35 dp radius is half the default 70 dp side, so a button at the default size draws as
        // a circle.
        backgroundDrawable.setCornerRadius(ViewUtils.dip2px(getContext(), 35));
        actionButton.setBackground(backgroundDrawable);

        actionButton.setGravity(Gravity.CENTER);

        // The icon is added only for non-empty image data; it is 21 dp square with a 3.5 dp gap
        // above the title.
        if (!TextUtils.isEmpty(actionInfo.imageBase64)) {
            ImageView actionImage = new ImageView(getContext());
            setIconBase64(actionImage, actionInfo.imageBase64);
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewUtils.dip2px(getContext(), 21), ViewUtils.dip2px(getContext(), 21));
            imageLayoutParams.bottomMargin = ViewUtils.dip2px(getContext(), 3.5f);
            actionButton.addView(actionImage, imageLayoutParams);
        }

        if (!TextUtils.isEmpty(actionInfo.title)) {
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView actionTitle = new TextView(getContext());
            actionTitle.setText(actionInfo.title);
            actionTitle.setTextColor(Color.WHITE);
            actionTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            actionButton.addView(actionTitle, titleLayoutParams);
        }

        LinearLayout.LayoutParams actionButtonLayoutParams = new LinearLayout.LayoutParams(actionWidthHeight, actionWidthHeight);
        actionButton.setLayoutParams(actionButtonLayoutParams);
        // Order on click: close the overlay, send the callback if one is named, then delete the
        // cell if the style is destructive.
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideActionLayer();

                if (!TextUtils.isEmpty(actionInfo.actionCallBack)) {
                    DynamicModuleViewItemData viewItemData = mNormalCellItem.getViewItemData();
                    JSONObject viewInfo = viewItemData.viewInfo;
                    // The payload carries this view's row and section fields. data falls back to
                    // an empty object when viewInfo lacks it, and context does the same when
                    // jsContextInject is null. A JSONException is swallowed, so the callback still
                    // goes out with the keys already put.
                    JSONObject params = new JSONObject();
                    try {
                        params.put("row", row);
                        params.put("section", section);
                        params.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                        params.put("context", viewItemData.jsContextInject != null ? viewItemData.jsContextInject : new JSONObject());
                    } catch (JSONException e) {
                    }
                    // The callback is sent only when the host implements ICommonHost.
                    if (mHoloAgent instanceof ICommonHost) {
                        ((ICommonHost) mHoloAgent).callMethod(
                                actionInfo.actionCallBack, params);
                    }
                }

                // Deletion runs after the callback, using the same section and row that were sent
                // to it.
                if (DMConstant.ContextActionStyle.Destructive == actionInfo.style) {
                    mNormalCellItem.currentSection.deleteCellItem(mNormalCellItem, section, row);
                }
            }
        });
        ((LinearLayout.LayoutParams) actionButton.getLayoutParams()).leftMargin = itemMarginLeft;
        ((LinearLayout.LayoutParams) actionButton.getLayoutParams()).rightMargin = itemMarginLeft;
        mActionContainer.addView(actionButton);
        return actionButton;
    }

    /**
     * Expects a data URI of the form data:image/<type>;base64,<payload>. Input that does not
     * match, or that has an empty type or payload, leaves the image unset. Decode errors are
     * printed and ignored.
     */
    private void setIconBase64(ImageView iconView, String base64Data) {
        String iconType = null;
        String iconBase64 = null;
        // find() allows text before the prefix. Group 1 is the lazy type up to the first
        // ';base64,', and group 2 is the payload up to the first whitespace.
        Pattern p = Pattern.compile("data:image/(\\S+?);base64,(\\S+)");
        Matcher m = p.matcher(base64Data);
        if (m.find()) {
            iconType = m.group(1);
            iconBase64 = m.group(2);
        }

        if (!TextUtils.isEmpty(iconType) && !TextUtils.isEmpty(iconBase64)) {
            try {
                byte[] decode = Base64.decode(iconBase64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                iconView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
