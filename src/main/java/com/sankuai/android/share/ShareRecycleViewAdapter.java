/*
 * Fills the share grid. Each cell shows a ShareItem's drawable or resource icon and its name,
 * sends taps to an OnShareItemClickListener, and tells an OnLastItemBoundListener when the final
 * position is bound. When bubble texts exist and the context is a ShareActivity, a cell also gets
 * a small label whose text comes from that activity. In that case the click wiring and the
 * last-item notice wait for the label's first layout, and the label is shown and centered there
 * only if its text fits a narrow width.
 */
package com.sankuai.android.share;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.sankuai.android.share.bean.ShareItem;
import com.sankuai.android.share.util.IntentDimenUtil;

import java.util.HashMap;
import java.util.List;

public class ShareRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ShareItem> shareItems;
    private OnLastItemBoundListener lastItemListener;
    private OnShareItemClickListener itemClickListener;
    /**
     * Only checked for being non-empty; the label text itself comes from
     * ShareActivity.getBubbleText by the item's channel.
     */
    private HashMap<String, String> bubbleTexts;

    static {
        com.meituan.android.paladin.b.a("91980ae5f69f7701b98cf25c03125c56");
    }

    public ShareRecycleViewAdapter(Context context, List<ShareItem> shareItems, HashMap<String, String> bubbleTexts) {
        this.context = context;
        this.shareItems = shareItems;
        this.bubbleTexts = bubbleTexts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.meituan.android.paladin.b.a(R.layout.share_griditem_base_share), parent, false);
        return new ShareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ShareViewHolder) {
            final ShareViewHolder viewHolder = (ShareViewHolder) holder;
            final ShareItem item = getItem(position);
            // getItem returns null for positions outside the list, and the cell is then left as it
            // was.
            if (item != null) {
                if (item.getIconDrawable() != null) {
                    viewHolder.iconView.setImageDrawable(item.getIconDrawable());
                } else {
                    viewHolder.iconView.setImageResource(item.getIconResId());
                }
                viewHolder.nameView.setText(item.getName());
                // Both conditions are needed: the map turns the feature on, and the cast below
                // needs an activity context.
                if (bubbleTexts != null && bubbleTexts.size() > 0 && context instanceof ShareActivity) {
                    final String bubbleText = ((ShareActivity) context).getBubbleText(item.getChannel());
                    viewHolder.bubbleView.setText(bubbleText);
                    viewHolder.bubbleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // lineCount holds the pixel width of the label's text layout, not a
                            // count of lines; the layout exists because this runs after a layout
                            // pass.
                            int lineCount = viewHolder.bubbleView.getLayout().getWidth();
                            // The label fits only when that width is positive and at most 30dp,
                            // and only then is the text recorded on the ShareItem.
                            if (lineCount > 0 && lineCount <= IntentDimenUtil.dipToPx(context, 30)) {
                                shareItems.get(position).setBubbleText(bubbleText);
                            }
                            // In the bubble path the click wiring and last-item notice happen
                            // here, so for the last cell its bubble text is recorded before
                            // onLastItemBound runs.
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (itemClickListener != null) {
                                        itemClickListener.onItemClick(shareItems.get(position));
                                    }
                                }
                            });
                            if (position == shareItems.size() - 1) {
                                if (lastItemListener != null) {
                                    lastItemListener.onLastItemBound(shareItems);
                                }
                            }
                            if (lineCount > 0 && lineCount <= IntentDimenUtil.dipToPx(context, 30)) {
                                viewHolder.bubbleView.setVisibility(View.VISIBLE);
                                int bubbleWidth = viewHolder.bubbleView.getWidth();
                                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewHolder.bubbleView.getLayoutParams();
                                // Centers the label on a point 14.5dp right of its base margin.
                                // Example: base margin 20px, 14.5dp = 29px and label width 40px
                                // give 20 + 29 - 20 = 29px. Starting from the margin saved at
                                // holder creation keeps rebinds from adding to an earlier shift.
                                params.leftMargin = viewHolder.bubbleLeftMargin + IntentDimenUtil.dipToPx(context, 14.5f) - (bubbleWidth / 2);
                                viewHolder.bubbleView.setLayoutParams(params);
                                // The listener removes itself in both branches, so it acts only on
                                // the first layout after binding.
                                viewHolder.bubbleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                // INVISIBLE rather than GONE keeps the label's space in the cell
                                // layout.
                                viewHolder.bubbleView.setVisibility(View.INVISIBLE);
                                viewHolder.bubbleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                } else {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(item);
                            }
                        }
                    });
                    // Fires on every bind of the final position, including rebinds after
                    // scrolling.
                    if (position == shareItems.size() - 1) {
                        if (lastItemListener != null) {
                            lastItemListener.onLastItemBound(shareItems);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return shareItems == null ? 0 : shareItems.size();
    }

    void setLastItemListener(OnLastItemBoundListener lastItemListener) {
        this.lastItemListener = lastItemListener;
    }

    void setItemClickListener(OnShareItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private ShareItem getItem(int pos) {
        // Also covers a null list, since getItemCount is 0 then.
        if (pos < 0 || pos >= getItemCount()) {
            return null;
        }
        return shareItems.get(pos);
    }

    interface OnLastItemBoundListener {
        void onLastItemBound(List<ShareItem> shareItems);
    }

    public interface OnShareItemClickListener {
        void onItemClick(ShareItem shareItem);
    }

    private class ShareViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView bubbleView;
        public int bubbleLeftMargin;

        public ShareViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.share_image);
            nameView = view.findViewById(R.id.share_name);
            bubbleView = view.findViewById(R.id.share_shareBubbleTextView);
            // Read once from the inflated layout as the base for the centering math in
            // onBindViewHolder.
            bubbleLeftMargin = ((ConstraintLayout.LayoutParams) bubbleView.getLayoutParams()).leftMargin;
        }
    }
}
