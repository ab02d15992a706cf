/*
 * Shows image files in a RecyclerView grid and keeps a list of selected paths. When maxCount is
 * above 1, each cell has a toggle that adds or removes its path, refuses past maxCount with a
 * toast, and reports the new count. When maxCount is 1 or less, the toggle is hidden and only
 * whole-item taps are reported. setPaths sorts newest first before redrawing.
 */
package com.meituan.fd.xiaodai.ocr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.ocr.utils.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 图片选择器适配器
 */
public class PhotoSelectAdapter extends RecyclerView.Adapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * The constructor always overwrites this default of 9.
     */
    private int maxCount = 9;

    private OnItemSelectListener listener;

    private ArrayList<String> paths;

    /**
     * This exact list is returned by getSelectedPaths and replaced by setSelectedPaths, so callers
     * share it with the adapter rather than receiving a copy.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    static {
        b.a("3853a13c61b037712b769786ede285b9");
    }

    public PhotoSelectAdapter(Context context, ArrayList<String> paths, int maxCount) {
        this.context = context;
        this.paths = paths;
        this.maxCount = maxCount;

        inflater = LayoutInflater.from(this.context);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(
                inflater.inflate(
                        b.a(R.layout.xiaodai_ocr_adapter_images_item), null));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // The path is captured at bind time. Both click listeners use this path and position, so
        // they stay correct only until the next rebind.
        final int adapterPosition = holder.getAdapterPosition();
        final String path = paths.get(adapterPosition);
        ImageLoader2.loadImageFile(
                itemHolder.imageView,
                new File(path),
                -1,
                -1,
                true,
                true,
                true);
        // Selection state is restored on every bind, because recycled holders still show the
        // previous cell's icon and mask.
        if(maxCount > 1) {
            if(selectedPaths.contains(paths.get(adapterPosition))) {
                itemHolder.selectView.setImageResource(R.mipmap.xiaodai_ocr_icon_image_select);
                updateItemState(itemHolder, true);
            } else {
                itemHolder.selectView.setImageResource(R.mipmap.xiaodai_ocr_icon_image_un_select);
                updateItemState(itemHolder, false);
            }
            itemHolder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The three branches are deselect, select while under the limit, and refuse at
                    // the limit. For example, with maxCount 9 and 9 already selected, tapping a
                    // tenth image shows the toast and leaves the count at 9.
                    if(selectedPaths.contains(path)) {
                        selectedPaths.remove(path);
                        updateItemState(itemHolder, false);
                    } else if(selectedPaths.size() < maxCount) {
                        selectedPaths.add(path);
                        updateItemState(itemHolder, true);
                    } else {

                        Toast.makeText(context,
                                String.format(context.getResources().getString(R.string.xiaodai_ocr_message_max_num), maxCount),
                                Toast.LENGTH_SHORT).show();
                    }

                    // The listener is called in every branch, including a refused selection, with
                    // the current count and the limit.
                    if(listener != null){
                        listener.onSelectionChanged(selectedPaths.size(), maxCount);
                    }
                }
            });
        } else {
            itemHolder.selectView.setVisibility(View.GONE);
        }

        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(adapterPosition, path);
                }
            }
        });
    }

    public void setPaths(ArrayList<String> paths) {
        // Sorts the caller's list in place, latest lastModified first. For example, a file stamped
        // 2000 comes before one stamped 1000. A missing file reports 0, so it sorts last, and
        // equal times keep their relative order.
        Collections.sort(paths, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return  compareByLastModified((String) o1, (String) o2);
            }

            public int compareByLastModified(String path1, String path2) {
                final File file1 = new File(path1);
                final File file2 = new File(path2);
                if (file1.lastModified() < file2.lastModified()) {
                    return 1;
                } else if (file1.lastModified() == file2.lastModified()) {
                    return 0;
                }
                return -1;
            }
        });
        // The sorted list itself is stored, not a copy, so the caller's list and the adapter's
        // list are the same object.
        this.paths = paths;

        notifyDataSetChanged();
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    @Override
    public int getItemCount() {
        return paths == null ? 0 : paths.size();
    }

    /**
     * Keeps the toggle icon and the dark mask in step. The mask is shown only for selected items.
     */
    private void updateItemState(ItemViewHolder holder, boolean selected) {
        if(selected) {
            holder.selectView.setImageResource(R.mipmap.xiaodai_ocr_icon_image_select);
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setImageResource(R.mipmap.xiaodai_ocr_icon_image_un_select);
            holder.maskView.setVisibility(View.GONE);
        }
    }

    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        // The new list replaces the old one, and all cells are redrawn so their toggles match it.
        this.selectedPaths = selectedPaths;

        notifyDataSetChanged();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        ImageView selectView;

        View maskView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            selectView = (ImageView) itemView.findViewById(R.id.iv_select);
            maskView = itemView.findViewById(R.id.iv_masking);
        }
    }

    /**
     * onSelectionChanged receives the selected count and maxCount. onItemClick receives the
     * position and path captured when the cell was bound.
     */
    public interface  OnItemSelectListener {

        void onSelectionChanged(int selectCount, int totalCount);

        void onItemClick(int position, String path);
    }
}
