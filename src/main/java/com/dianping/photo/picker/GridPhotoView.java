/*
 * A grid picker for local photo paths whose first cell is a camera tile. Every later cell shows
 * photos[position - 1]. Selection is held as a list of paths in selectedPhotos. Selecting a photo
 * first checks that the file exists, that it can be measured and that both sides are at least 100
 * px. The max count is enforced, and a single-choice mode replaces the previous pick. Clicks go to
 * three optional listeners: one for the camera tile, one for previewing a photo and one for
 * selection changes.
 */
package com.dianping.photo.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.util.CameraLogTag;
import com.dianping.util.Logger;
import com.dianping.util.image.ImageSizeReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class GridPhotoView extends GridView {
    static {
        com.meituan.android.paladin.b.a("ea24a0555c65f6cf7190f31c28e435c6");
    }

    /**
     * Held by reference as passed to setPhotos or updatePhotos. The adapter reads it directly, so
     * the caller's list is the data source.
     */
    private ArrayList<String> photos = new ArrayList<String>();
    /**
     * Maps a path to the extra value given to the image view's setImage. A path missing from the
     * map yields null.
     */
    private HashMap<String, Integer> photoIndexMap = new HashMap<String, Integer>();
    /**
     * Final and returned live by getSelectedPhotos, so callers see later changes.
     */
    private final ArrayList<String> selectedPhotos = new ArrayList<String>();
    /**
     * Marker objects used both as adapter items and as view tags. They tell camera views from
     * photo views when views are recycled.
     */
    private static final Object CAMERA_ITEM = new Object();
    private static final Object PHOTO_ITEM = new Object();
    private PhotoAdapter photoAdapter;
    private CameraClickListener cameraClickListener;
    private PreviewListener previewListener;
    private SelectChangedListener selectChangedListener;
    private int maxSelectedCount = 9;
    /**
     * With maxSelectedCount 1, mode 1 means single choice: a new pick replaces the old one instead
     * of being refused.
     */
    private int selectionMode = 0;
    private int columnCount = 3;

    public GridPhotoView(Context context) {
        super(context);
        init();
    }

    public GridPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Must run before the adapter is built, because PhotoAdapter sizes its cells from
        // columnCount.
        if (CameraLogTag.getScreenWidth(this.getContext()) <= 720) {
            columnCount = 3;
        } else {
            columnCount = 4;
        }
        this.setNumColumns(columnCount);
        photoAdapter = new PhotoAdapter(this.getContext());
        this.setAdapter(photoAdapter);
    }

    public void setMaxSelectedCount(int count) {
        this.maxSelectedCount = count;
    }

    public void setSelectionMode(int mode) {
        this.selectionMode = mode;
    }

    public void setCameraClickListener(CameraClickListener listener) {
        this.cameraClickListener = listener;
    }

    public interface CameraClickListener {
        void onCameraClick();
    }

    public void setPreviewListener(PreviewListener listener) {
        this.previewListener = listener;
    }

    public interface PreviewListener {
        void onPreview(int index, String path);
    }

    public void setSelectChangedListener(SelectChangedListener listener) {
        this.selectChangedListener = listener;
    }

    public interface SelectChangedListener {
        void onSelectChanged(int index, boolean isSelected, ArrayList<String> selectedPhotos);
    }

    /**
     * A null argument keeps the current list or map, so either can be updated alone.
     */
    public void updatePhotos(ArrayList<String> photos, HashMap<String, Integer> photoIndexMap) {
        if (photos != null) {
            this.photos = photos;
        }
        if (photoIndexMap != null) {
            this.photoIndexMap = photoIndexMap;
        }
        this.photoAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike updatePhotos, null here clears the grid.
     */
    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
        if (this.photos == null)
            this.photos = new ArrayList<String>();
        this.photoAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the given paths into the live list. The argument must not be null.
     */
    public void setSelectedPhotos(ArrayList<String> selections) {
        selectedPhotos.clear();
        selectedPhotos.addAll(selections);
        photoAdapter.notifyDataSetChanged();
    }
    
    public ArrayList<String> getSelectedPhotos(){
    	return selectedPhotos;
    }

    /**
     * Bound to each photo cell's image and select views, so the click listeners know which path
     * and index were clicked.
     */
    private static class PhotoItem {
        public String path;
        public View selectView;
        public int index;
        public ImageView imageView;
    }

    private class PhotoAdapter extends BaseAdapter {
        private int itemWidth;
        private int itemHeight;
        private View lastSelectedView;

        public PhotoAdapter(Context context) {
            // Square cells of equal width after margins. Example: on a 1080 px screen with 4
            // columns, if 34 dp converts to 102 px, each cell is (1080 - 102) / 4 = 244 px.
            itemWidth = (CameraLogTag.getScreenWidth(context) - CameraLogTag.dpToPx(context, columnCount * 6 + 10)) / columnCount;
            itemHeight = itemWidth;
        }

        private String getPhotoPath(int index) {
            return photos.get(index);
        }

        public int getCount() {
            // One extra cell for the camera tile at position 0.
            return photos.size() + 1;
        }

        public Object getItem(int position) {
            if (position == 0) {
                return CAMERA_ITEM;
            } else {
                return PHOTO_ITEM;
            }
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.debug("GridPhotoAdapter", "GridPhotoAdapter getView index=" + position);
            Object item = getItem(position);
            View view = convertView;
            // A recycled view is reused only if its tag matches the item kind; otherwise the right
            // layout is inflated.
            if (view == null || view.getTag() != item) {
                if (item == CAMERA_ITEM) {
                    view = LayoutInflater.from(parent.getContext()).inflate(com.meituan.android.paladin.b.a(R.layout.ugc_photo_camera), parent, false);
                } else {
                    view = LayoutInflater.from(parent.getContext()).inflate(com.meituan.android.paladin.b.a(R.layout.ugc_photo_select_item), parent, false);
                }
                view.setTag(item);
                view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
            }
            if (item == CAMERA_ITEM) {
                view.setOnClickListener(cameraClickListener);
            } else if (item == PHOTO_ITEM) {
                final View selectView = view.findViewById(R.id.photo_select);
                final DPNetworkImageView photoView = (DPNetworkImageView) view.findViewById(R.id.photo_view);
                // Shifts past the camera tile. Position 1 shows photos[0].
                final int index = position - 1;

                String path = getPhotoPath(index);
                PhotoItem photoItem = new PhotoItem();
                photoItem.path = path;
                photoItem.selectView = selectView;
                photoItem.imageView = photoView;
                photoItem.index = index;
                photoView.setTag(photoItem);

                photoView.setImageSize(itemWidth, itemHeight);
                photoView.setImage(path, photoIndexMap.get(path));
                photoView.setOnClickListener(previewClickListener);

                selectView.setVisibility(View.VISIBLE);
                selectView.setTag(photoItem);
                selectView.setOnClickListener(selectClickListener);
                // Rebinding a selected photo makes its view the one single-choice mode will clear
                // next.
                if (selectedPhotos.contains(path)) {
                    selectView.setSelected(true);
                    lastSelectedView = selectView;
                } else {
                    selectView.setSelected(false);
                }
            }
            return view;
        }

        /**
         * The adapter's own click handler, which shadows the outer field of the same name and
         * forwards to it.
         */
        private OnClickListener cameraClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In single-choice mode, opening the camera drops the previous pick so the new
                // shot can take its place.
                if (selectionMode == 1 && maxSelectedCount == 1) {
                    if (lastSelectedView != null) {
                        lastSelectedView.setSelected(false);
                        lastSelectedView = null;
                    }
                    selectedPhotos.clear(); // clear last selected photo
                } else if (selectedPhotos.size() == maxSelectedCount) {
                    Toast.makeText(getContext(), 
                    		getContext().getString(R.string.toast_photo_meetmax,String.valueOf(maxSelectedCount)), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (GridPhotoView.this.cameraClickListener != null) {
                    GridPhotoView.this.cameraClickListener.onCameraClick();
                }
            }
        };
        /**
         * Reports the clicked photo's index and path from the PhotoItem tag.
         */
        private OnClickListener previewClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof PhotoItem) {
                    PhotoItem photoItem = (PhotoItem) tag;
                    if (previewListener != null) {
                        previewListener.onPreview(photoItem.index, photoItem.path);
                    }
                }
            }
        };

        /**
         * Toggles selection for the clicked select view, then reports the new state.
         */
        private OnClickListener selectClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof PhotoItem) {
                    PhotoItem photoItem = (PhotoItem) tag;
                    ImageView selectView = (ImageView) v;
                    boolean selected = selectView.isSelected();
                    // These checks apply only when selecting, so a photo whose file changed can
                    // still be deselected. Both sides must be at least 100 px.
                    if (!selected && (photoItem.path == null || !new File(photoItem.path).exists())) {
                        Toast.makeText(getContext(), R.string.toast_photo_deleted, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Measured only when selecting. For a deselect, size stays null and both size
                    // checks are skipped.
                    int[] size = selected ? null : ImageSizeReader.getImageSize(photoItem.path);
                    // A -1 in either slot is treated as an unreadable image.
                    if (!selected && (size == null || (size.length == 2 && (size[0] == -1 || size[1] == -1)))) {
                        Toast.makeText(getContext(), R.string.toast_photo_invalid, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Example: an 80x600 image is refused, and so is 600x99.
                    if (size != null && size.length == 2 && (size[0] < 100 || size[1] < 100)) {
                        Toast.makeText(getContext(), R.string.toast_photo_toosmall, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (selected) {
                        selectView.setSelected(false);
                        selectedPhotos.remove(photoItem.path);
                    } else {
                        // Single choice clears both the previous view's mark and the list, so at
                        // most one path remains.
                        if (selectionMode == 1 && maxSelectedCount == 1) {
                            if (lastSelectedView != null) {
                                lastSelectedView.setSelected(false);
                            }
                            selectedPhotos.clear(); // clear last selected photo
                        } else if (selectedPhotos.size() == maxSelectedCount) {
                            Toast.makeText(getContext(), 
                            		getContext().getString(R.string.toast_photo_meetmax,String.valueOf(maxSelectedCount)), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        selectView.setSelected(true);
                        lastSelectedView = selectView;
                        // Guards against adding the same path twice when the list already holds
                        // it, for example from setSelectedPhotos.
                        if (!selectedPhotos.contains(photoItem.path)) {
                            selectedPhotos.add(photoItem.path);
                        }
                    }
                    // Passes the new state, the opposite of the state before the click, and the
                    // live selection list.
                    if (selectChangedListener != null) {
                        selectChangedListener.onSelectChanged(photoItem.index, !selected, selectedPhotos);
                    }
                }
            }
        };
    }
}
