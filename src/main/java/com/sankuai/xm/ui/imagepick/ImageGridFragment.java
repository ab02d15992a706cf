/*
 * Shows a grid of device images from the external media store, either one album given by bucket id
 * and name or, with no album, all images newest id first up to a cap, and lets the user tick up to
 * a limit. onCreate reads the album from saved state or arguments, onActivityCreated starts a
 * cursor loader whose query onCreateLoader picks, and onLoadFinished turns rows whose files exist
 * into ImageItem entries for the inner adapter. Each cell is an ImageGridItem that reports ticks
 * to onSelect, which keeps selectUris, the pick button and the counter in step. Tapping the pick
 * button hands the selected URIs and the origin-image flag to ImagePickActivity.finishPick.
 */
package com.sankuai.xm.ui.imagepick;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择列表
 */
public class ImageGridFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, ImageGridItem.ItemListener {
    private GridView imageGridView;
    private Button imagePick;
    private CheckBox originImage;
    private TextView selectedNum;

    private String bucketName;
    private String bucketId;
    /**
     * Most images that may be ticked at once; it stays 1 unless setLimit is called. onSelect reads
     * it on every tick.
     */
    private int limit = 1;
    private LoaderManager loaderManager;
    private ImageAdapter adapter;
    /**
     * Kept in tick order; its first entry becomes the result intent's data in onClick.
     */
    private ArrayList<Uri> selectUris = new ArrayList<Uri>();//用户选择的图片列表
    /**
     * Rebuilt on every load; the adapter copies its entries rather than sharing the list.
     */
    private ArrayList<ImageItem> totalImageItems = new ArrayList<ImageItem>();//手机中所有图片列表
    private static final int REQUEST_CODE_EDIT_IMAGE = 0;

    private static final int REQUEST_CODE_VIEW_IMAGE = 2;

    /**
     * One grid entry: the media store row id and a file URI built from that row's data path.
     */
    class ImageItem {
        long id;
        Uri uri;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loaderManager stays null when onCreate returned early after cancelling the pick, so no
        // query starts then.
        if (loaderManager != null) {
            loaderManager.initLoader(QUERY_IMAGE_LIST, null, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View view, int position, long id, Uri uri) {
    }

    @Override
    public void onClick(View v) {
        // Only the pick button is handled; the origin-image box also sends clicks here, but its
        // state is only read when picking.
        if (v.getId() == R.id.pick) {
            Intent intent = new Intent();
            // The first selected URI is the intent data and the whole list goes in EXTRA_STREAM;
            // onSelect disables this button whenever the selection drops to zero.
            intent.setDataAndType(selectUris.get(0), "image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectUris);
            intent.putExtra("isOriginImage",originImage.isChecked());
            ((ImagePickActivity) getActivity()).finishPick(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments; with neither, bucketId and bucketName stay null and the
        // unfiltered list is shown.
        if (getArguments() != null || savedInstanceState != null) {
            if (savedInstanceState == null) {
                Bundle args = getArguments();
                bucketId = args.getString("bucketId");
                bucketName = args.getString("bucketName");
            } else {
                bucketId = savedInstanceState.getString("bucketId");
                bucketName = savedInstanceState.getString("bucketName");
            }

            // An empty id or name cancels the whole pick, and returning here leaves loaderManager
            // unset.
            if (TextUtils.isEmpty(bucketId) || TextUtils.isEmpty(bucketName)) {
                ((ImagePickActivity) getActivity()).cancelPick();
                return;
            }
        }

        loaderManager = this.getLoaderManager();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader = null;
        // Only the image-list loader id is served; any other id gets a null loader.
        if (id == QUERY_IMAGE_LIST) {
            String[] projection = { Media._ID, Media.DATA };
            if (!TextUtils.isEmpty(bucketId) && !TextUtils.isEmpty(bucketName)) {
                // For an album, rows are limited to that bucket_id and to data paths comparing
                // greater than the string '/0', newest id first.
                loader = new HotfixCursorLoader(getActivity(), Media.EXTERNAL_CONTENT_URI, projection,
                        "bucket_id=? AND _data>'/0'", new String[]{bucketId}, "_id DESC");
            } else {
                // Without an album every image row is queried; onLoadFinished trims the result to
                // the cap.
                loader = new HotfixCursorLoader(getActivity(), Media.EXTERNAL_CONTENT_URI, projection, null, null,
                        "_id DESC");
            }
        }
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_fragment_image_grid, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        if (id == QUERY_IMAGE_LIST) {
            // The list is rebuilt from scratch on each delivery, so a requery never appends
            // duplicates.
            totalImageItems.clear();
            if (data != null) {
                while (data.moveToNext()) {
                    long imageId = data.getLong(data.getColumnIndex(Media._ID));
                    String imagePath = data.getString(data.getColumnIndex(Media.DATA));
                    File imageFile = new File(imagePath);
                    // Rows whose file is gone from disk are skipped, so they neither show nor
                    // count toward the cap.
                    if (imageFile.exists()) {
                        Uri uri = Uri.fromFile(imageFile);
                        ImageItem item = new ImageItem();
                        item.id = imageId;
                        item.uri = uri;
                        totalImageItems.add(item);

                        // In an album every existing image is kept; the cap below applies only to
                        // the unfiltered list.
                        if (!(TextUtils.isEmpty(bucketId) || TextUtils.isEmpty(bucketName))) {
                            continue;
                        }

                        // The check runs after adding, so with a cap of 30 the loop stops at 31
                        // items; getCount then reports 30.
                        if (totalImageItems.size() > ImagePickActivity.PERCENT_IMAGE_MAX_COUNT) {
                            break;
                        }
                    }
                }
            }
            // The adapter is created on the first load and afterwards given a copy of the new
            // list.
            if (adapter == null) {
                this.adapter = new ImageAdapter(getActivity(), totalImageItems);
                imageGridView.setAdapter(adapter);
            } else {
                adapter.replaceItems(totalImageItems);
            }
        }
        // Hides the progress container whether or not any rows came back.
        setContentShown(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Empties the grid when the loader is reset.
        if (adapter != null) {
            adapter.replaceItems(null);
        }
        setContentShown(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same keys that onCreate reads back after recreation.
        outState.putString("bucketId", bucketId);
        outState.putString("bucketName", bucketName);
    }

    @Override
    public void onSelect(CompoundButton buttonView, int position, long id, Uri uri, boolean isChecked) {
        // The list changes only when the tick changes membership, so repeating an event with the
        // same state does nothing.
        if (selectUris.contains(uri)) {
            if (!isChecked) {
                selectUris.remove(uri);
            }
        } else {
            if (isChecked) {
                selectUris.add(uri);
            }
        }

        int num = selectUris.size();
        // With nothing selected, the button text is reset, the button disabled and the counter
        // hidden.
        if (num == 0) {
            imagePick.setText(R.string.image_pick);
            imagePick.setEnabled(false);
            if (selectedNum.getVisibility() == View.VISIBLE) {
                selectedNum.setVisibility(View.GONE);
            }
        } else if (num > limit) {
            new AlertDialog.Builder(buttonView.getContext()).setMessage(
                    getString(R.string.image_pick_count_prompt_start) + limit
                            + getString(R.string.image_pick_count_prompt_end)).setPositiveButton(
                    R.string.image_pick_count_prompt_ok, null).show();
            buttonView.setChecked(false);
            selectUris.remove(uri);
        } else {
            // Within the limit the button is enabled and the counter shows how many are ticked.
            imagePick.setEnabled(true);
            if (selectedNum.getVisibility() != View.VISIBLE) {
                selectedNum.setVisibility(View.VISIBLE);
            }
            selectedNum.setText(String.valueOf(num));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageGridView = (GridView) view.findViewById(R.id.gridview);
        imagePick = (Button) view.findViewById(R.id.pick);
        originImage = (CheckBox)view.findViewById(R.id.radio_btn_origin_image);
        selectedNum = (TextView) view.findViewById(R.id.selected_num);
        // Title is the album name, or the recent-images string when no album was given.
        if (this.bucketName != null) {
            getActivity().setTitle(this.bucketName);
        } else {
            getActivity().setTitle(R.string.pick_image_recent_images);
        }
        ((ImagePickActivity) getActivity()).showBackButton(true);

        // Progress stays visible until onLoadFinished or onLoaderReset hides it.
        setContentShown(false);
        setEmptyText(R.string.image_not_found);

        imagePick.setOnClickListener(this);
        // The origin-image box only reaches onClick, which ignores it; its checked state is read
        // at pick time.
        originImage.setOnClickListener(this);
    }

    /**
     * Toggles only the progress container and does nothing while getView returns null.
     */
    public void setContentShown(boolean shown) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.progressContainer).setVisibility(shown ? View.GONE : View.VISIBLE);
        }
    }

    private static final int PICK_IMAGE_LIMIT = 1;
    private static final int QUERY_IMAGE_LIST = -2;

    @SuppressLint("ResourceType")
    public void setEmptyText(int resId) {
        // The empty view is created once, added to the grid's parent and registered, so later
        // calls only change its text.
        TextView emptyText = (TextView) imageGridView.getEmptyView();
        if (emptyText == null) {
            emptyText = new TextView(getActivity());
            emptyText.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            ((ViewGroup) imageGridView.getParent()).addView(emptyText);
            imageGridView.setEmptyView(emptyText);
        }
        emptyText.setText(resId);
    }

    /**
     * ImagePickActivity calls this before adding the fragment and again after recreation, because
     * limit is not kept in saved state.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Backs the grid with its own copy of the items and renders each as an ImageGridItem that
     * reports to this fragment.
     */
    private class ImageAdapter extends BaseAdapter {
        private List<ImageItem> items = new ArrayList<ImageItem>();
        private Context context;

        public ImageAdapter(Context context, List<ImageItem> items) {
            this.context = context;

            this.items.clear();
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
            }
        }

        public void replaceItems(List<ImageItem> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Caps the unfiltered list at PERCENT_IMAGE_MAX_COUNT cells even though onLoadFinished
            // may hold one more; album lists are not capped.
            if (this.items.size() > ImagePickActivity.PERCENT_IMAGE_MAX_COUNT
                    && (TextUtils.isEmpty(bucketId) || TextUtils.isEmpty(bucketName))) {
                return ImagePickActivity.PERCENT_IMAGE_MAX_COUNT;
            } else {
                return this.items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the position, not the media id; the media id goes to the cell
            // separately.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New cells get this fragment as listener; recycled cells already have it.
            if (convertView == null) {
                convertView = new ImageGridItem(context);
                ((ImageGridItem) convertView).setListener(ImageGridFragment.this);
            }

            long id = this.items.get(position).id;
            Uri uri = this.items.get(position).uri;
            ((ImageGridItem) convertView).setData(position, id, uri, selectUris.contains(uri));
            return convertView;
        }
    }
}
