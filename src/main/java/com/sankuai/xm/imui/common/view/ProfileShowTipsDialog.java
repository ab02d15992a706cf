/*
 * A bottom-anchored, full-width dialog that lists text rows built from TipItem entries, with an
 * optional header row above them and a cancel row below. Callers fill the list through setItems,
 * which also sets up the cancel entry and resets one visibility flag per item to true. onCreate
 * builds a row for each item whose text is not empty, and show() then applies the visibility flags
 * to those rows. Tapping an item row passes that item's position in the items list to
 * OnItemClickListener2 and then dismisses the dialog. Tapping cancel only dismisses it.
 */
package com.sankuai.xm.imui.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.sankuai.xm.base.util.DialogUtils;

import java.util.ArrayList;

public class ProfileShowTipsDialog extends Dialog {
    /**
     * Null until onCreate runs. After that it holds the header row (if any), then the item rows,
     * then the cancel row, in that order; show() relies on this order when it counts rows.
     */
    protected LinearLayout tipsLayout = null;
    private TipItem headerItem = new TipItem();
    /**
     * A position in this list is what the click listener receives. Items with empty text still
     * take up a position but get no row, so the reported indexes can skip numbers.
     */
    private ArrayList<TipItem> items = new ArrayList<>();
    private TipItem cancelItem = new TipItem();
    private OnItemClickListener2 itemClickListener;
    /**
     * Parallel to items by index. Only setItems creates it, and show() reads its length, so
     * setItems must run before show().
     */
    private boolean[] itemVisibility;
    private Activity activity;

    static {
        com.meituan.android.paladin.b.a("eadd207bb599ce8a5adec192279a30ff");
    }

    public ProfileShowTipsDialog(Activity activity) {
        super(activity, R.style.xm_sdk_imui_dialog_DownToUpSlideDialog);
        // Kept so that show() can refuse to open once the activity is finishing.
        this.activity = activity;
        DialogUtils.showWithLifecycle(this, activity);
    }

    /**
     * The cancel row's text and style come from cancelItem, which only setItems fills in.
     */
    private boolean showCancel = true;
    private boolean showHeader = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.meituan.android.paladin.b.a(R.layout.xm_sdk_imui_dialog_activity_profile_show_tips));
        tipsLayout = (LinearLayout) findViewById(R.id.show_tips);

        if (showHeader) {
            // The header is tagged -100 and is not clickable, so itemClickHandler never receives
            // that tag.
            tipsLayout.addView(createItemView(-100, headerItem, false));
        }
        // idx advances for every item, including skipped empty ones, so each row's tag equals its
        // position in items. For example, items "A", "", "C" produce rows tagged 0 and 2.
        int idx = 0;
        for (TipItem item : items) {
            if (!TextUtils.isEmpty(item.text)) tipsLayout.addView(createItemView(idx, item, true));
            idx++;
        }
        if (showCancel) {
            // The cancel row does not go through createItemView: it gets no divider, a fixed
            // height taken from the item-height dimension, and a bottom margin taken from
            // cancelItem.
            TextView tv = new TextView(new ContextThemeWrapper(getContext(), cancelItem.style));
            tv.setText(cancelItem.text);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.dismissIfAlive(ProfileShowTipsDialog.this);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    getContext().getResources().getDimensionPixelSize(R.dimen.xm_sdk_imui_dialog_company_item_height));
            lp.bottomMargin = cancelItem.bottomMargin;
            lp.topMargin = 0;
            tipsLayout.addView(tv, lp);
        }

        // The window is widened to match its parent and pinned to the bottom centre, so the rows
        // span the screen width above the bottom edge; touching outside cancels the dialog.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setCanceledOnTouchOutside(true);
    }
    /**
     * The Integer cast relies on createItemView having set the tag. The listener is notified
     * before the dialog dismisses.
     */
    protected View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (itemClickListener != null)
                itemClickListener.onItemClick((Integer) v.getTag());
            DialogUtils.dismissIfAlive(ProfileShowTipsDialog.this);
        }
    };

    /**
     * Wraps a TextView themed by item.style, through ContextThemeWrapper, in a vertical
     * LinearLayout followed by a 2px light-grey divider. The id is stored as the TextView's tag,
     * and the minimum height and the top and bottom padding come from dimension resources.
     */
    protected View createItemView(int id, TipItem item, boolean clickable) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(new ContextThemeWrapper(getContext(), item.style));
        tv.setTag(id);
        tv.setText(item.text);
        if(clickable) {
            tv.setOnClickListener(itemClickHandler);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setMinHeight(getContext().getResources().getDimensionPixelSize(R.dimen.xm_sdk_imui_dialog_company_item_height));
        tv.setPadding(0, getContext().getResources().getDimensionPixelSize(R.dimen.xm_sdk_imui_dialog_slide_dialog_default_spacing_height),0, getContext().getResources().getDimensionPixelSize(R.dimen.xm_sdk_imui_dialog_slide_dialog_default_spacing_height));
        layout.addView(tv, lp);
        View bottomLine = new View(getContext());
        bottomLine.setBackgroundColor(0xffeeeeee);
        layout.addView(bottomLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        return layout;
    }
    /**
     * Gives the child index of the first item row in tipsLayout: 1 when a header row sits above
     * the items, otherwise 0.
     */
    protected int getHeaderOffset() {
        return showHeader ? 1 : 0;
    }

    @Override
    public void show() {
        // If the activity is null or finishing, nothing is shown and no row visibility is touched.
        if(activity != null && !activity.isFinishing()) {
            super.show();
            int offset = getHeaderOffset();
            for (int i = 0; i < items.size(); i++) {
                // This must run after super.show(), which triggers onCreate on the first show;
                // before that tipsLayout is null. itemVisibility comes from setItems; items added
                // later have no flag and stay visible. Items with empty text have no row.
                if (TextUtils.isEmpty(items.get(i).text)) continue;
                // For example, with flags for 2 items but 3 items in the list, the third row is
                // made visible.
                boolean visible = i >= itemVisibility.length || itemVisibility[i];
                // offset moves on only for items that have a row, which mirrors the order onCreate
                // added them in. With a header and items "A", "", "C", A is child 1 and C is child
                // 2.
                tipsLayout.getChildAt(offset++).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Replaces all items. It returns the live list, so a caller can adjust each TipItem before
     * onCreate builds the rows.
     */
    public ArrayList<TipItem> setItems(CharSequence... texts) {
        items.clear();
        int index = 0;
        for (CharSequence text : texts) {
            TipItem tipItem = new TipItem();
            tipItem.text = text;
            tipItem.bottomMargin = 0;
            // The first item gets no spacing; every later item gets the default spacing dimension.
            tipItem.spacing = index == 0 ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.xm_sdk_imui_dialog_slide_dialog_default_spacing_height);
            tipItem.style = R.style.xm_sdk_imui_dialog_MMLineButton;
            items.add(tipItem);
            index++;
        }
        itemVisibility = new boolean[index];
        for (int i = 0; i < itemVisibility.length; i++) {
            itemVisibility[i] = true;
        }
        // The cancel label comes from a string resource and uses the cancel button style.
        cancelItem.text = getContext().getString(R.string.xm_sdk_btn_cancel);
        cancelItem.bottomMargin = 0;
        cancelItem.spacing = 0;
        cancelItem.style = R.style.xm_sdk_imui_dialog_MMLineButtonCancel;
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        itemClickListener = listener;
    }

    /**
     * Receives an item's position in the items list, not its child index in the layout.
     */
    public interface OnItemClickListener2 {
        void onItemClick(int index);
    }
    /**
     * A mutable row description; style is a style resource id applied through ContextThemeWrapper.
     */
    public static class TipItem {
        public CharSequence text;
        public int spacing;
        public int bottomMargin;
        public int style;
    }
}
