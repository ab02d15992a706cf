/*
 * A vertical list of text rows for a floating screenshot menu, one row per item model, with thin
 * dividers between rows. setItems filters models by the page ScreenShotManager last recorded and
 * builds each row through createItemView. A row click either launches the model's jumpUrl inside
 * this app or calls the model's listener, and in both cases finishes the Activity hosting this
 * view, located through findActivity.
 */
package com.meituan.android.screenshot.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.screenshot.manager.ScreenShotManager;
import com.meituan.android.screenshot.model.ScreenShotItemModel;
import com.meituan.android.screenshot.utils.ImageUtils;

import java.util.List;

public class ScreenShotFloatItemView extends LinearLayout {
    static {
        PaladinResources.register("ac93907920f54d27eab54b3aa457c583");
    }

    public ScreenShotFloatItemView(Context context) {
        this(context, null);
    }

    public ScreenShotFloatItemView(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ScreenShotFloatItemView(Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initLayout();
    }

    /**
     * Fills the parent's width and wraps its content in height.
     */
    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Null or empty input returns before removeAllViews, so existing rows stay on screen in that
     * case.
     */
    public void setItems(List<ScreenShotItemModel> screenShotItemModels, String localImageUri) {
        if (screenShotItemModels == null || screenShotItemModels.size() == 0) {
            return;
        }
        removeAllViews();
        for (int i = 0; i < screenShotItemModels.size(); i++) {
            ScreenShotItemModel model = screenShotItemModels.get(i);
            // A model is shown only when it is non-null and either has no showActivityName or that
            // name equals ScreenShotManager's last page.
            if (!(model == null || (!TextUtils.isEmpty(model.showActivityName) && !TextUtils.equals(model.showActivityName, ScreenShotManager.getInstance().getLastPage())))) {
                // Dividers depend on how many rows were added, not on the index in the full list.
                if (getChildCount() > 0) {
                    addView(createDivider());
                }
                // The index passed on is the position in the full list, so skipped models leave
                // gaps in the indexes listeners receive.
                addView(createItemView(model, localImageUri, i));
            }
        }
    }

    /**
     * Builds one 36dp-high single-line row with the model's text and an optional left icon, and
     * wires its click handling.
     */
    private TextView createItemView(ScreenShotItemModel model, String localImageUri, int index) {
        TextView itemTextView = new TextView(getContext());
        itemTextView.setText(model.itemText);
        itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        itemTextView.setTextColor(getResources().getColorStateList(com.dianping.dppos.R.color.screenshot_floatwindow_text_selector));
        // An explicit drawable takes priority; resId is used only when positive, and with neither
        // the row has no icon.
        if (model.imageDrawable != null) {
            itemTextView.setCompoundDrawablesWithIntrinsicBounds(model.imageDrawable, null, null, null);
        } else if (model.resId > 0) {
            itemTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), model.resId), null, null, null);
        }
        itemTextView.setCompoundDrawablePadding(ImageUtils.dpToPx(getContext(), 2.0f));
        itemTextView.setPadding(ImageUtils.dpToPx(getContext(), 5.0f), 0, 0, 0);
        itemTextView.setGravity(Gravity.CENTER_VERTICAL);
        itemTextView.setSingleLine();
        itemTextView.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, ImageUtils.dpToPx(getContext(), 36.0f)));
        // Final copies let the anonymous listener capture the model, image URI and index.
        final ScreenShotItemModel model2 = model;
        final String str = localImageUri;
        final int i = index;
        itemTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A non-empty jumpUrl takes priority over the listener; if both are missing, the
                // click does nothing.
                if (!TextUtils.isEmpty(model2.jumpUrl)) {
                    Intent intent = ImageUtils.buildViewIntent(Uri.parse(model2.jumpUrl));
                    // Restricting the package keeps the VIEW intent inside this app.
                    intent.setPackage(ScreenShotFloatItemView.this.getContext().getPackageName());
                    // Only for this one fixed screenshot URL is the local image URI passed along
                    // as an extra.
                    if (TextUtils.equals(model2.jumpUrl, "exampleapp://www.app.example/screenshot")) {
                        intent.putExtra("screen_shot_img_uri", str);
                    }
                    ScreenShotFloatItemView.this.getContext().startActivity(intent);
                    // After navigating, the hosting Activity is finished unless it is already
                    // finishing.
                    Activity activity = ScreenShotFloatItemView.this.findActivity(ScreenShotFloatItemView.this.getContext());
                    if (!(activity == null || activity.isFinishing())) {
                        activity.finish();
                    }
                } else if (model2.listener != null) {
                    // The listener receives the model, local image URI and list index, then the
                    // hosting Activity is finished the same way.
                    model2.listener.onItemClick(model2, str, i);
                    Activity activity2 = ScreenShotFloatItemView.this.findActivity(ScreenShotFloatItemView.this.getContext());
                    if (!(activity2 == null || activity2.isFinishing())) {
                        activity2.finish();
                    }
                }
            }
        });
        return itemTextView;
    }

    private View createDivider() {
        View itemDividerView = new View(getContext());
        // The colour resource is loaded as a drawable for the background, and the divider is 0.5dp
        // high.
        itemDividerView.setBackground(getResources().getDrawable(com.dianping.dppos.R.color.screenshot_item_divider_color));
        itemDividerView.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, ImageUtils.dpToPx(getContext(), 0.5f)));
        return itemDividerView;
    }

    /**
     * Returns the Context itself if it is an Activity, otherwise unwraps a single ContextWrapper
     * level; deeper wrapping or a non-Activity context gives null.
     */
    private Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        return null;
    }
}
