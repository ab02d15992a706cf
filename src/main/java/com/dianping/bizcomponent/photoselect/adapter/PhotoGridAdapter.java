/*
 * Shows a grid of square image thumbnails in a RecyclerView, with an optional leading camera slot,
 * and lets the user tick images into the shared PhotoSelector selection. Each bound cell reads
 * that selection to show its 1-based order number. Tapping the tick area toggles the image through
 * PhotoSelector and then rebinds the whole grid, so every number stays current. Thumbnails are
 * drawn by PhotoSelector's image loader, which setImageLoadPaused can hold off, and taps on the
 * thumbnail itself go to an optional click listener instead.
 */
package com.dianping.bizcomponent.photoselect.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.dianping.bizcomponent.photoselect.bean.ImageItem;
import com.dianping.bizcomponent.photoselect.ui.PhotoSelector;
import com.dianping.bizcomponent.photoselect.util.PhotoSelectUtil;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static {
        b.a("d5197e94e4932de460b7fb88e29db094");
    }

    private Activity activity;
    private LayoutInflater inflater;

    private ArrayList<ImageItem> items;
    private int itemSize;
    /**
     * While true, bind skips drawing thumbnails; clearing it rebinds every cell.
     */
    private boolean imageLoadPaused = false;

    private OnImageItemClickListener itemClickListener;
    private PhotoSelector selectManager;

    /**
     * Read once from PhotoSelector in the constructor, so later changes there do not shift
     * positions in this adapter.
     */
    private boolean showCamera;
    @ColorInt
    private int checkedColor;
    @ColorInt
    private int textColor;

    public interface OnImageItemClickListener {
        void onImageItemClick(View view, ImageItem imageItem, int position);
    }

    public void setOnImageItemClickListener(OnImageItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * This and setTextColor take effect only when a holder is created, so calling them after cells
     * exist changes only holders made afterwards.
     */
    public void setCheckedColor(@ColorInt int checkedColor) {
        this.checkedColor = checkedColor;
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
    }

    /**
     * Null or empty input is replaced with a fresh list so getItemCount and getItem never see
     * null; a non-empty list is kept by reference, so outside changes to it show through here.
     */
    public PhotoGridAdapter(Activity activity, ArrayList<ImageItem> items) {
        this.activity = activity;
        if (items == null || items.size() == 0) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        // Used for both cell sides and as the target size passed to the image loader.
        itemSize = PhotoSelectUtil.getItemWidth(activity);
        selectManager = PhotoSelector.getInstance();
        showCamera = selectManager.isShowCamera();
        inflater = LayoutInflater.from(activity);
        checkedColor = Color.parseColor("#FF6633");
        textColor = 0xFFFFFFFF;
    }

    public void setItems(ArrayList<ImageItem> items) {
        if (items == null || items.size() == 0) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    class ImageViewHolder2 extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        View selectLayout;
        CheckBox selectBox;

        ImageViewHolder2(View itemView) {
            super(itemView);
            // Forces every cell to a square of itemSize pixels; this relies on layout params being
            // present, which inflating with the parent provides.
            ViewGroup.LayoutParams l = itemView.getLayoutParams();
            l.height = itemSize;
            l.width = itemSize;
            itemView.requestLayout();
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumb);
            selectLayout = itemView.findViewById(R.id.photo_select_layout);
            selectBox = (CheckBox) itemView.findViewById(R.id.photo_select);
            Drawable drawable = PhotoSelectUtil.createSelectorDrawable(0xFFFFFFFF, 0, checkedColor);
            selectBox.setBackground(drawable);
            selectBox.setTextColor(textColor);
        }

        /**
         * The camera slot yields a null item, so bind returns early and leaves that cell's views
         * untouched.
         */
        void bind(final int position) {
            final ImageItem item = getItem(position);
            if (item == null) {
                return;
            }
            selectBox.setVisibility(View.VISIBLE);
            // Example: if the selection holds A then B, binding B finds index 1 and shows "2"; an
            // unselected image shows an unchecked box with no text.
            int selectedIndex = findSelectedIndex(item);
            if (selectedIndex >= 0) {
                selectBox.setChecked(true);
                selectBox.setText(String.valueOf(selectedIndex + 1));
            } else {
                selectBox.setChecked(false);
                selectBox.setText("");
            }

            if (!imageLoadPaused) {
                selectManager.getImageLoader().display(activity, item.path,
                        thumbnail, itemSize, itemSize);
            }

            bindListeners(item, position);
        }

        /**
         * The listeners capture item and position at bind time; each rebind replaces them with
         * fresh ones.
         */
        void bindListeners(final ImageItem item, final int position) {
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onImageItemClick(itemView, item, position);
                    }
                }
            });

            selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box is toggled first and its new state picks the branch: with limit 9
                    // and 9 already selected, a new tick is undone and a toast is shown, while an
                    // untick always goes through because the limit check applies only when the box
                    // ends up checked.
                    selectBox.toggle();
                    int limit = selectManager.getSelectLimit();
                    if (selectBox.isChecked() && selectManager.getSelectedItems().size() >= limit) {
                        Toast.makeText(activity.getApplicationContext(),
                                activity.getString(R.string.biz_com__select_limit, limit),
                                Toast.LENGTH_SHORT).show();
                        selectBox.setChecked(false);
                    } else {
                        boolean isChecked = selectBox.isChecked();
                        selectManager.selectImage(position, item, isChecked);
                        // A full refresh is needed because removing one image renumbers every
                        // selected image after it.
                        notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * Matches on path with TextUtils.equals rather than object identity, so separate ImageItem
         * objects for the same file count as one; returns the first match, or -1 when nothing
         * matches or the selection is null or empty.
         */
        int findSelectedIndex(ImageItem item) {
            ArrayList<ImageItem> selectedItems = selectManager.getSelectedItems();
            if (selectedItems == null || selectedItems.size() == 0) {
                return -1;
            }
            int index = -1;
            for (int i = 0; i < selectedItems.size(); i++) {
                ImageItem selectedItem = selectedItems.get(i);
                if (TextUtils.equals(item.path, selectedItem.path)) {
                    index = i;
                    break;
                }
            }
            return index;
        }
    }

    public void setImageLoadPaused(boolean imageLoadPaused) {
        this.imageLoadPaused = imageLoadPaused;
        // Only resuming triggers a refresh; pausing leaves thumbnails already drawn as they are.
        if (!this.imageLoadPaused) {
            this.notifyDataSetChanged();
        }
    }

    public ImageViewHolder2 createItemViewHolder(ViewGroup parent, int position) {
        View root = inflater.inflate(b.a(R.layout.adapter_image_list_item), parent, false);
        return new ImageViewHolder2(root);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createItemViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder2) {
            ((ImageViewHolder2) holder).bind(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (showCamera) {
            // Type 0 marks the camera slot at position 0; every image cell is type 1.
            return position == 0 ? 0 : 1;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // Example: 5 images with the camera shown give 6 positions.
        return showCamera ? items.size() + 1 : items.size();
    }

    public ImageItem getItem(int position) {
        // With the camera shown, position 0 is the camera and position 3 maps to items index 2; an
        // out-of-range position throws from ArrayList.get.
        if (showCamera) {
            if (position == 0) return null;
            return items.get(position - 1);
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow an image when the list changes.
        return position;
    }

}
