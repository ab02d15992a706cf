/*
 * Binds a cursor of media rows to a three-column grid of square cells, each an image with a check
 * box in its top-end corner. Checking or unchecking a box adds that row's Item to, or removes it
 * from, the shared SelectedItemCollection, then calls the CheckStateListener. Tapping the image
 * calls the OnMediaClickListener. refreshSelection rebinds the cells so the boxes follow selection
 * changes made elsewhere.
 */
package com.dianping.parrot.kit.widget.image;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dianping.parrot.kit.adapter.CursorRecyclerViewAdapter;
import com.dianping.parrot.kit.album.collection.SelectedItemCollection;
import com.dianping.parrot.kit.album.entity.Album;
import com.dianping.parrot.kit.album.entity.Item;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.interfaces.IImageLoader;

import java.io.File;

/**
 * The photo grid of an album: each cell shows the photo and a check box that adds it to or
 * takes it from the chosen photos.
 */
public class AlbumMediaAdapter extends CursorRecyclerViewAdapter<AlbumMediaAdapter.MediaHolder> {

    private final SelectedItemCollection selection;
    private final RecyclerView recyclerView;
    /**
     * Both listeners stay null until registered, and the click handlers skip them while they are
     * null.
     */
    private CheckStateListener checkStateListener;
    private OnMediaClickListener onMediaClickListener;

    public interface CheckStateListener {
        void onUpdate();
    }

    public interface OnMediaClickListener {
        void onMediaClick(Album album, Item item, int adapterPosition);
    }

    public AlbumMediaAdapter(Context context, Cursor cursor, SelectedItemCollection selection, RecyclerView recyclerView) {
        super(context, cursor);
        this.selection = selection;
        this.recyclerView = recyclerView;
    }

    public void registerCheckStateListener(CheckStateListener listener) {
        checkStateListener = listener;
    }

    public void registerOnMediaClickListener(OnMediaClickListener listener) {
        onMediaClickListener = listener;
    }

    /**
     * Rebinding runs onBindViewHolder again, which re-reads each box's state from the selection.
     */
    public void refreshSelection() {
        notifyDataSetChanged();
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int columns = 3;
        // The cell side is the grid width divided by 3. Before layout the width is 0, so the
        // screen width is used instead. With 1080 px that gives 360 px cells; with 1000 px integer
        // division gives 333 and 1 px is left over.
        int size = recyclerView.getWidth() > 0 ? recyclerView.getWidth() / columns
                : parent.getResources().getDisplayMetrics().widthPixels / columns;
        FrameLayout cell = new FrameLayout(parent.getContext());
        cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        ImageView photo = new ImageView(parent.getContext());
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(photo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        CheckBox check = new CheckBox(parent.getContext());
        cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return new MediaHolder(cell, photo, check, size);
    }

    @Override
    public void onBindViewHolder(final MediaHolder holder, Cursor cursor) {
        // The Item is built from the cursor row being bound, and the click handlers below capture
        // it.
        final Item item = Item.valueOf(cursor);
        IImageLoader loader = BellKit.getInstance().getImageLoader();
        // Loading is skipped when no image loader is set or the row has no path. The cell side is
        // passed as the size to load.
        if (loader != null && item.path != null) {
            loader.loadImage(mContext, holder.photo, Uri.fromFile(new File(item.path)).toString(), holder.size);
        }
        // Clearing any change listener first means setChecked on a recycled box fires no stale
        // callback.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(selection.isSelected(item));
        // A click listener runs only on user taps, and CompoundButton has already toggled the box
        // by then, so isChecked below is the new state.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, ticking an unselected photo makes isChecked true, so the item is
                // added and the listener then updates the count.
                if (holder.check.isChecked()) {
                    selection.add(item);
                } else {
                    selection.remove(item);
                }
                if (checkStateListener != null) {
                    checkStateListener.onUpdate();
                }
            }
        });
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMediaClickListener != null) {
                    // No album is passed. The position is read at tap time, so it matches the
                    // holder's current place, or is -1 if the holder is no longer bound.
                    onMediaClickListener.onMediaClick(null, item, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Holds the cell's image, its box, and the side length used when loading the image.
     */
    static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final CheckBox check;
        final int size;

        MediaHolder(View itemView, ImageView photo, CheckBox check, int size) {
            super(itemView);
            this.photo = photo;
            this.check = check;
            this.size = size;
        }
    }
}
