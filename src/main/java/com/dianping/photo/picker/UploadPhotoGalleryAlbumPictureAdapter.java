package com.dianping.photo.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.photo.CustomGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture grid of the photo picker: a camera tile at position 0, then the pictures of the
 * chosen album. Selection is kept on the pictures themselves (CustomGallery.isSeleted), so it
 * survives switching albums.
 */
public class UploadPhotoGalleryAlbumPictureAdapter extends BaseAdapter {

    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PICTURE = 1;

    private final Context context;
    private final ArrayList<CustomGallery> pictures = new ArrayList<CustomGallery>();
    /** The check mark's drawable; 0 keeps the layout's own. */
    private int selectImg;

    public UploadPhotoGalleryAlbumPictureAdapter(Context context) {
        this.context = context;
    }

    public void setSelectImg(int selectImg) {
        this.selectImg = selectImg;
    }

    /** Shows the pictures of another album; the caller refreshes the grid on the main thread. */
    public void addAll(List<CustomGallery> items) {
        pictures.clear();
        if (items != null) {
            pictures.addAll(items);
        }
    }

    /** How a tap at the position changes the selected count: +1 to take or pick, -1 to drop. */
    public int meetMax(int position) {
        if (position == 0) {
            return 1;
        }
        return getItem(position).isSeleted ? -1 : 1;
    }

    /** Turns the picture at the position on or off, and its check mark in the tapped view. */
    public void changeSelection(int position, View view) {
        CustomGallery picture = getItem(position);
        picture.isSeleted = !picture.isSeleted;
        // the edit screen shows and returns the pick on the picture's data (nonzero: picked)
        if (picture.imageData != null) {
            picture.imageData.isSeleted = picture.isSeleted ? 1 : 0;
        }
        View check = view.findViewById(R.id.photo_select);
        if (check != null) {
            check.setSelected(picture.isSeleted);
        }
    }

    @Override
    public int getCount() {
        return pictures.size() + 1;
    }

    /** The picture at a grid position; position 0 is the camera tile and holds none. */
    @Override
    public CustomGallery getItem(int position) {
        return position == 0 ? null : pictures.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_CAMERA : TYPE_PICTURE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.ugc_photo_camera, parent, false);
        }
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ugc_photo_select_item, parent, false);
            if (selectImg != 0) {
                ((ImageView) view.findViewById(R.id.photo_select)).setImageResource(selectImg);
            }
        }
        CustomGallery picture = getItem(position);
        ((DPNetworkImageView) view.findViewById(R.id.photo_view)).setImage(picture.sdcardPath);
        View check = view.findViewById(R.id.photo_select);
        check.setSelected(picture.isSeleted);
        // The grid's own item click selects; the check mark does not take the touch.
        check.setClickable(false);
        return view;
    }
}
