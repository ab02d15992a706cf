/*
 * Shows a vertical RecyclerView list of menu modules, where each entry is either a thin spacer
 * band or a title row with an optional grid of sub-entries. The list appears only after setData is
 * called. getItem bounds-checks each lookup, so a null list or an out-of-range position falls back
 * to the spacer type and to no-op binds and clicks. onBindViewHolder fills the title, count label,
 * sub-grid and badge, then stores the row position on the base view. The one shared onClick uses
 * that position to find the item again, then acts on it, may clear its red alert, and logs the
 * click.
 */
package com.dianping.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.archive.DPObject;
import com.dianping.base.widget.BadgeView;
import com.dianping.base.widget.MeasuredGridView;
import com.dianping.dppos.R;
import com.dianping.fragment.UserMyFragment;
import com.dianping.model.MyModuleItemNew;
import com.dianping.utils.PXUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.NetworkSingleItem;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.paladin.b;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter instance is the click listener for every title row; rows identify themselves through
 * the R.id.tag_index tag.
 */
public class MyModuleAdapter extends RecyclerView.Adapter<MyModuleAdapter.ViewHolder> implements View.OnClickListener {
    private static final int TYPE_NORMAL = 1;
    /**
     * Used both for items flagged isEmptyView and for positions with no item.
     */
    private static final int TYPE_EMPTY = 2;
    private Context context;
    private List<MyModuleItemNew> data;
    /**
     * While this is null, the unbind branch in onClick is never taken and those items fall through
     * to URL handling.
     */
    UnBindListener unBindListener;

    static {
        b.a("2171bf14dd88db54e1590b0a4659fd3f");
    }

    public MyModuleAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself rather than a copy and refreshes every row; later edits to that
     * list need another setData or notify call.
     */
    public void setData(List<MyModuleItemNew> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    private MyModuleItemNew getItem(int position) {
        // Returns null for a null list or any position outside 0..size-1; callers treat null like
        // a spacer.
        return data != null && position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        MyModuleItemNew item = getItem(position);
        if (item == null) {
            return TYPE_EMPTY;
        }
        return item.isEmptyView ? TYPE_EMPTY : TYPE_NORMAL;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            // Spacer holders skip all view lookups, so their titleItem, subGridView, dividerView,
            // baseView and subAdapter stay null.
            return new ViewHolder(context, getEmptyView(), true);
        }
        return new ViewHolder(context, LayoutInflater.from(context).inflate(b.a(R.layout.list_item_my_account_info), parent, false), false);
    }

    private View getEmptyView() {
        View view = new View(context);
        // Full width and 10dp tall, converted to pixels for the current screen density.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PXUtils.dip2px(context, 10f)));
        view.setBackgroundColor(Color.parseColor("#F0F0F0"));
        return view;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MyModuleItemNew item = getItem(position);
        // Must agree with getItemViewType: a spacer holder has null fields, so binding it past
        // this point would throw.
        if (item == null || item.isEmptyView) {
            return;
        }

        // The array is wrapped as a list; the sub adapter keeps at most the first six entries.
        holder.subAdapter.setData(item.subItem != null ? Arrays.asList(item.subItem) : null);
        holder.subAdapter.setSubBidTap(item.subBidTap);
        holder.subGridView.setVisibility(item.subItem != null && item.subItem.length > 0 ? View.VISIBLE : View.GONE);
        // The divider follows the grid, so both are shown only when there is at least one sub
        // item.
        holder.dividerView.setVisibility(holder.subGridView.getVisibility());

        holder.titleItem.setTitle(item.title);
        holder.titleItem.setIconUrl(item.iconUrl);
        // itemExtend is read as a JSON object with "des" and "color" keys, e.g. {"des":"3
        // new","color":"#FF0000"}. The text is set before the color is parsed, so an invalid color
        // still shows the new text. A missing key or bad JSON is caught and logged.
        if (TextUtils.isEmpty(item.itemExtend)) {
            holder.titleItem.setCount("");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(item.itemExtend);
                holder.titleItem.setCount(jsonObject.getString("des"));
                holder.titleItem.setCountColor(Color.parseColor(jsonObject.getString("color")));
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Called on every bind so the stored position matches the row's current place in the list.
        holder.registerListener(this);

        updateRedAlert(item, holder.titleItem);
    }

    private void updateRedAlert(MyModuleItemNew item, NetworkSingleItem titleItem) {
        // Alerts are looked up by the module title, so the title acts as the key here and in
        // onClick.
        DPObject redAlert = RedAlertManager.getInstance().checkRedAlertByModuleName(item.title);
        if (redAlert == null) {
            setRedAlert(titleItem, false, null);
        } else {
            setRedAlert(titleItem, true, redAlert.getString("Depends"));
        }
    }

    /**
     * The R.string.red tag caches the last shown state, so work is done only when that state
     * flips. Turning on creates a new BadgeView and stores it under R.id.tag_view. Turning off
     * hides the stored badge. If the state is unchanged and a text is given, only the text is
     * refreshed.
     */
    private void setRedAlert(NetworkSingleItem titleItem, boolean shouldShow, String depends) {
        Object red = titleItem.getTag(R.string.red);
        // A missing or non-Boolean tag, as on a freshly created row, counts as a change.
        if (red == null || !(red instanceof Boolean) || shouldShow != (Boolean) red) {
            titleItem.setTag(R.string.red, shouldShow);
            if (shouldShow) {
                BadgeView badgeView = new BadgeView(context, titleItem.getCountView());
                titleItem.setTag(R.id.tag_view, badgeView);
                // With a text the badge shows it at size 10; without one it is a plain 15x15 dot.
                if (depends != null) {
                    badgeView.setTextSize(10);
                    badgeView.setText(depends);
                } else {
                    badgeView.setHeight(15);
                    badgeView.setWidth(15);
                }
                badgeView.show();
            } else {
                Object badge = titleItem.getTag(R.id.tag_view);
                if (badge != null && badge instanceof BadgeView) ((BadgeView) (badge)).setVisibility(View.GONE);
            }
        } else if (depends != null) {
            Object badge = titleItem.getTag(R.id.tag_view);
            if (badge instanceof BadgeView) {
                ((BadgeView) badge).setText(depends);
            }
        }
    }


    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // The tag is set in registerListener; any view without an Integer tag is ignored.
        if (!(v.getTag(R.id.tag_index) instanceof Integer)) {
            return;
        }
        MyModuleItemNew item = getItem((Integer) v.getTag(R.id.tag_index));
        if (item == null || item.isEmptyView) {
            return;
        }
        // Items with itemId 20 and itemStatus 1 go to the listener only when one is set; otherwise
        // they open their URL like any other item.
        if (item.itemId == 20 && item.itemStatus == 1 && unBindListener != null) {
            unBindListener.doUnBindWX();
        } else { //跳转url
            if (!TextUtils.isEmpty(item.actionUrl) && item.actionUrl.startsWith("dptel://")) {
                call("tel:" + item.actionUrl.replaceFirst("dptel://", ""));
            } else {
                TitansIntentUtils.startActivity(context, item.actionUrl);
            }
        }
        DPObject redAlert = RedAlertManager.getInstance().checkRedAlertByModuleName(item.title);
        // The alert is cleared when its ShowType is not 2; a ShowType 2 alert is cleared only once
        // the current time reaches the value getVersion returns for its Version string.
        if (redAlert != null && (redAlert.getInt("ShowType") != 2 || System.currentTimeMillis() >= RedAlertManager.getInstance().getVersion(redAlert.getString("Version")))) {
            RedAlertManager.getInstance().updateRedAlert(item.title);//update
        }

        // Logs the item's bidTap under the fragment's simple class name.
        Statistics.getChannel("cbg").writeModelClick(UserMyFragment.class.getSimpleName(), item.bidTap, null, "c_mkh0y88f");
    }

    private void call(String num) {
        // ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather than
        // placing the call.
        Intent callIntent = new Intent(Intent.ACTION_VIEW);
        callIntent.setData(Uri.parse(num));
        context.startActivity(callIntent);
    }

    public void setUnBindListener(UnBindListener listener) {
        unBindListener = listener;
    }


    /**
     * For spacer rows every field here stays null; see the constructor.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        NetworkSingleItem titleItem;
        MeasuredGridView subGridView;
        View dividerView;
        View baseView;
        MyModuleSubAdapter subAdapter;

        ViewHolder(Context context, View itemView, boolean isEmptyView) {
            super(itemView);
            if (isEmptyView) return;
            titleItem = (NetworkSingleItem) itemView.findViewById(R.id.view_title_item);
            subGridView = (MeasuredGridView) itemView.findViewById(R.id.gv_sub_item);
            dividerView = itemView.findViewById(R.id.view_divider);
            baseView = itemView.findViewById(R.id.view_base);
            subAdapter = new MyModuleSubAdapter(context);
            subGridView.setAdapter(subAdapter);
        }

        void registerListener(View.OnClickListener listener) {
            // The position is read at bind time. If it is NO_POSITION (-1), getItem returns null
            // and the click is ignored.
            baseView.setTag(R.id.tag_index, getAdapterPosition());
            baseView.setOnClickListener(listener);
        }
    }

    /**
     * Lets the host handle the unbind action for the special item in onClick.
     */
    public interface UnBindListener {
        void doUnBindWX();
    }
}
