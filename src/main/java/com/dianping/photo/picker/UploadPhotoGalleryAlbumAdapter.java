/*
 * Backs an album list. It holds its own list of albums, which addAll replaces wholesale, and
 * getView fills each row from the album at that position, loading sdcardPath into the cover image
 * and showing sdcardName as the row's text.
 */
package com.dianping.photo.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.photo.CustomGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * The album list of the photo picker: one row per album, its first picture and its name with the
 * picture count.
 */
public class UploadPhotoGalleryAlbumAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<CustomGallery> albums = new ArrayList<CustomGallery>();

    public UploadPhotoGalleryAlbumAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the albums; the caller refreshes the list on the main thread. */
    public void addAll(List<CustomGallery> items) {
        // Clearing first makes this a replace, not an append. Null input leaves the list empty, so
        // getCount returns 0.
        albums.clear();
        if (items != null) {
            albums.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public CustomGallery getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is only refilled. Only a new row is inflated, sized by the parent but not
        // attached to it.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.gallery_album_item, parent, false);
        }
        CustomGallery album = getItem(position);
        ((DPNetworkImageView) view.findViewById(R.id.album_cover)).setImage(album.sdcardPath);
        ((TextView) view.findViewById(R.id.album_name)).setText(album.sdcardName);
        return view;
    }
}
