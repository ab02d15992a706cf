/*
 * Shows album rows from a cursor as a RecyclerView list. Each row becomes an Album, displayed as
 * its name with its item count and a cover image, and the Album is stored as the item view's tag.
 * The adapter itself is the click listener for every created item view: it reads that tag back and
 * passes the tapped album to an optional OnItemClickListener.
 */
package com.dianping.parrot.kit.widget.image;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.adapter.CursorRecyclerViewAdapter;
import com.dianping.parrot.kit.album.entity.Album;
import com.dianping.parrot.kit.commons.interfaces.IImageLoader;
import com.meituan.android.paladin.b;

public class AlbumAdapter extends CursorRecyclerViewAdapter<AlbumAdapter.AlbumHolder>
        implements View.OnClickListener {

    static {
        b.a("c9674f00480393ab06e9323351469803");
    }

    Context context;
    OnItemClickListener listener;
    IImageLoader imageLoader;

    public AlbumAdapter(Context context, Cursor cursor, IImageLoader imageLoader) {
        super(context, cursor);
        this.context = context;
        this.imageLoader = imageLoader;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, Cursor cursor) {
        Album album=Album.valueOf(cursor);
        // The count is appended in parentheses with no space, so an album named "Camera" holding
        // 12 items shows as "Camera(12)".
        holder.tvName.setText(album.getDisplayName()+"("+album.getCount()+")");
        // Without an image loader the cover is not loaded, but the name and tag are still set.
        if(imageLoader!=null) {
            imageLoader.loadImage(context,holder.album,album.getCoverPath());
        }
        // The tag is rewritten on every bind, so a recycled view always reports the album it
        // currently shows.
        holder.itemView.setTag(album);
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext=parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(b.a(R.layout.item_album_cover), parent, false);
        // One listener is shared by all item views; which album was clicked comes from the view's
        // tag, not from a per-item listener.
        v.setOnClickListener(this);
        return new AlbumHolder(v);
    }

    @Override
    public void onClick(View v) {
        if(listener!=null) {
            // Clicks are ignored when no listener is set. The cast relies on onBindViewHolder
            // having stored an Album as the tag.
            listener.onItemClick(v, (Album) v.getTag());
        }
    }

    public static interface OnItemClickListener {
        void onItemClick(View view, Album album);
    }

    /**
     * Looks up the cover image and name views once per inflated item view, so binding does not
     * search the layout again.
     */
    static class AlbumHolder extends RecyclerView.ViewHolder {
        private ImageView album;
        private TextView tvName;

        public AlbumHolder(View itemView) {
            super(itemView);
            album=(ImageView)itemView.findViewById(R.id.album);
            tvName=(TextView)itemView.findViewById(R.id.tvName);
        }
    }
}
