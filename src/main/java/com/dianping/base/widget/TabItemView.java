/*
 * Shows one tab: its title, its icon and a badge, all taken from a TabItem. The selection flag
 * decides the title color and which of the two icon ids is shown. That flag only takes effect on
 * the next updateView. The badge comes from RedDotManager's unread module for the item's module
 * name. Separately, updateGuideLayer can place a popup bubble just above the tab, and onHostPause
 * closes it and cancels any pending auto-dismiss posted to mHandler.
 */
package com.dianping.base.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.entity.TabItem;
import com.dianping.dppos.R;
import com.dianping.utils.BadgeStyler;
import com.dianping.utils.RedDotManager;
import com.dianping.util.ViewUtils;
import com.dianping.widget.IMGuideLayerView;
import com.meituan.android.paladin.b;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TabItemView extends RelativeLayout {

    static {
        b.a("1419b3b7aab41ddd153e776de9b612c3");
    }

    private TabItem tabItem;

    private BadgeView superscriptIcon;
    private ImageView tabIcon;
    private TextView tabTitle;
    private boolean isSelected = false;
    /**
     * Runs on the main looper and carries only the guide popup's delayed dismiss tasks, all of
     * which onHostPause removes.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Built the same way in both constructors before init, and shared by both ImageLoader calls in
     * updateView.
     */
    private DisplayImageOptions displayImageOptions;

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(
                b.a(R.drawable.no_pic)).showImageOnFail(b.a(R.drawable.no_pic)).build();

        init(context);
    }

    public TabItemView(Context context) {
        super(context);
        displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(
                b.a(R.drawable.no_pic)).showImageOnFail(b.a(R.drawable.no_pic)).build();

        init(context);
    }

    /**
     * Inflates the tab layout into this view itself, then finds the three children. It must run
     * before updateView, which uses all three.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(b.a(R.layout.layout_tabitem), this);
        superscriptIcon = (BadgeView) findViewById(R.id.superscriptIcon);
        tabIcon = (ImageView) findViewById(R.id.tabIcon);
        tabTitle = (TextView) findViewById(R.id.tabTitle);
    }

    /**
     * A null item is ignored, so the previous item and its display stay in place.
     */
    public void setTabData(TabItem tabItem) {
        if (tabItem == null) {
            return;
        }
        this.tabItem = tabItem;
        updateView();
    }

    public TabItem getTabItem() {
        return tabItem;
    }

    /**
     * Cached by each updateView call: 0 and "" when RedDotManager has no unread module for this
     * tab. Read back through the two getters.
     */
    private int hotRedType;
    private String hotRedContent;

    public void updateView() {
        if (tabItem == null) {
            return;
        }

        // Stores the current item as this view's tag on every refresh.
        this.setTag(tabItem);

        DPObject dpObject = RedDotManager.getInstance().getUnreadModule(tabItem.moduleName);
        if (dpObject != null) {
            hotRedType = dpObject.getInt("Type");
            hotRedContent = dpObject.getString("Content");
        } else {
            hotRedType = 0;
            hotRedContent = "";
        }

        BadgeStyler.applyBadgeStyle(superscriptIcon, hotRedType, hotRedContent);

        tabTitle.setText(tabItem.tabTitle);
        tabTitle.setTextColor(isSelected ? getContext().getResources().getColor(R.color.tab_title_text_color) : getContext().getResources().getColor(R.color.text_gray));

        // The icon is only touched when both ids are non-null; otherwise it keeps what it last
        // showed. Each id is either an http or https URL, loaded asynchronously through
        // ImageLoader, or a decimal resource id parsed with Integer.valueOf. For example,
        // "2131230890" becomes setImageResource(2131230890). A string that is neither throws
        // NumberFormatException.
        if (tabItem.selectedResId != null && tabItem.disseclectedResId != null) {

            if (isSelected) {
                if (tabItem.selectedResId.startsWith("http://") || tabItem.selectedResId.startsWith("https://")) {
                    ImageLoader.getInstance().displayImage(tabItem.selectedResId, tabIcon, displayImageOptions);
                } else {
                    tabIcon.setImageResource((Integer.valueOf(tabItem.selectedResId)));
                }
            } else {
                if (tabItem.disseclectedResId.startsWith("http://") || tabItem.disseclectedResId.startsWith("https://")) {
                    ImageLoader.getInstance().displayImage(tabItem.disseclectedResId, tabIcon, displayImageOptions);
                } else {
                    tabIcon.setImageResource((Integer.valueOf(tabItem.disseclectedResId)));
                }
            }
        }
    }

    /**
     * Dismisses a visible guide popup and drops every pending handler task, so an auto-dismiss
     * scheduled earlier cannot fire after the pause.
     */
    public void onHostPause() {
        if (getContext() != null) {
            //关闭气泡
            if (guideLayer != null && guideLayer.isShowing()) {
                guideLayer.dismiss();
            }
        }

        //清除时效性
        mHandler.removeCallbacksAndMessages(null);
    }

    //上方气泡引导层
    PopupWindow guideLayer;

    /**
     * Does nothing while a popup is showing, or when "layerList" is missing, empty or starts with
     * null. Only the first layer is used. It needs a non-null extra and a set tabItem, because
     * both are dereferenced. The popup is built only when the layer's elementId is non-empty and
     * equals this tab's elementId.
     */
    public void updateGuideLayer(DPObject extra) {
        if (guideLayer != null && guideLayer.isShowing()) {
            //展示中，则不更新了
            return;
        }

        DPObject[] layerList = extra.getArray("layerList");
        if (layerList == null || layerList.length == 0 || layerList[0] == null) {
            return;
        }
        DPObject guideObj = layerList[0];
        String elementId = guideObj.getString("elementId");
        String iconUrl = guideObj.getString("iconUrl");
        int expiredTime = guideObj.getInt("expiredTime");
        String content = guideObj.getString("content");
        String btnTitle = "";
        String btnUrl = "";

        DPObject[] buttonList = guideObj.getArray("buttonList");
        // Only the first button counts; without one, the title and URL stay empty.
        if (buttonList != null && buttonList.length > 0 && buttonList[0] != null) {
            btnTitle = buttonList[0].getString("title");
            btnUrl = buttonList[0].getString("jumperUrl");
        }

        if (!TextUtils.isEmpty(elementId) && tabItem.elementId.equals(elementId)) {
            final IMGuideLayerView contentView = new IMGuideLayerView(getContext());
            guideLayer = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // An empty text hides the text view. An empty button title hides the button. A titled
            // button with no URL is shown but gets no click handler.
            if (TextUtils.isEmpty(content)) {
                contentView.getContentView().setVisibility(View.GONE);
            } else {
                // 文字内容
                contentView.getContentView().setText(content);
            }

            if (TextUtils.isEmpty(btnTitle)) {
                contentView.getBtn().setVisibility(View.GONE);
            } else {
                // 按钮内容
                contentView.getBtn().setText(btnTitle);
                if (!TextUtils.isEmpty(btnUrl)) {
                    final String url = btnUrl;
                    contentView.getBtn().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (guideLayer != null && guideLayer.isShowing()) {
                                guideLayer.dismiss();
                            }
                            // Closes the bubble first, then opens the URL as a VIEW intent limited
                            // to this app's own package.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setPackage(getContext().getPackageName());
                            getContext().startActivity(intent);
                        }
                    });

                }
            }

            // 图标内容
            contentView.getIcon().setImage(iconUrl);

            // Measured with UNSPECIFIED specs to get its natural height before it is shown. The
            // popup's top is set at the tab's screen y minus that height, so its bottom meets the
            // tab's top edge. For example, a tab at (360, 1800) with a 120 px bubble is shown at
            // (360, 1680).
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int height = contentView.getMeasuredHeight();
            contentView.getMeasuredWidth();

            final int[] location = new int[2];
            getLocationOnScreen(location);
            guideLayer.showAtLocation(TabItemView.this, Gravity.NO_GRAVITY, location[0], location[1] - height);
            // Posted so it runs after the popup's first layout. It shifts the anchor's left margin
            // to the tab's x, minus (screen width - 300dp), plus half the tab width. For example,
            // with a 1080 px screen at density 3, 300dp is 900 px and contentWidth is 180. A tab
            // at x=360 and 216 px wide then gives 360 - 180 + 108 = 288.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    //实现图标居中
                    if (contentView.getAnchor().getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        int screenWidth = ViewUtils.getScreenWidthPixels(getContext());
                        int contentWidth = screenWidth - ViewUtils.dip2px(getContext(), 300.0F);
                        ViewGroup.MarginLayoutParams declareLayoutParams = (ViewGroup.MarginLayoutParams) contentView.getAnchor().getLayoutParams();
                        declareLayoutParams.leftMargin = location[0] - contentWidth + TabItemView.this.getWidth()/2;
                        contentView.getAnchor().setLayoutParams(declareLayoutParams);
                    }
                }
            });

            // expiredTime is in seconds, so 5 gives a 5000 ms delay. A positive value makes
            // outside touches leave the popup open and lets the timer close it. Zero or a negative
            // value lets an outside touch dismiss it and sets no timer.
            if (expiredTime > 0) {
                guideLayer.setOutsideTouchable(false);
                //自动消失
                final long delay = expiredTime * 1000;
                // The task captures this popup instance, so it closes the popup it was scheduled
                // for even if guideLayer is later replaced.
                final PopupWindow shownLayer = guideLayer;
                final Runnable dismissTask = new Runnable() {
                    @Override
                    public void run() {
                        if (shownLayer != null && shownLayer.isShowing()) {
                            shownLayer.dismiss();
                        }
                    }
                };

                mHandler.postDelayed(dismissTask, delay);
            } else {
                guideLayer.setOutsideTouchable(true);
            }
        }
    }

    /**
     * Only stores the flag; the caller must call updateView to repaint.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getHotRedType() {
        return hotRedType;
    }

    public String getHotRedContent() {
        return hotRedContent;
    }
}
