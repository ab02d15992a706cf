/*
 * Dialog fragment that lists the device's image folders (MediaStore buckets), each with a cover
 * picture, name and image count, and reports the tapped folder. Listeners are taken in onAttach
 * from the parent fragment, the target fragment or the host activity, in that order. After the
 * view is built, onActivityCreated either reports missing read-storage permission or starts one
 * loader whose grouped query feeds ImageBucketAdapter. The row whose bucket id matches the
 * argument given to newInstance is marked. Tapping a row or the block_filter view closes the
 * dialog through removeSelf.
 */
package com.meituan.doraemon.component.imagepicker.widgets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.component.imagepicker.impls.ImageLoader;
import com.meituan.doraemon.api.log.MCLog;

import java.io.File;
import java.util.Locale;

/**
 * Desc : bizAlbumSelectDialog 选择相册文件夹
 */
public class BizAlbumSelectFragment extends BaseDialogFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    private static final String TAG = "BizAlbumSelectFragment";

    /**
     * Loader id of the bucket query; onLoaderReset treats any other id as a key in loadingTask.
     */
    private static final int QUERY_IMAGE_BUCKET_LIST = -1;

    /**
     * Argument key holding the bucket id to mark as selected.
     */
    public static final String ARG_CURRENT_BUCKET = "current_bucket";

    private OnImageBucketSelectedListener selectedListener;
    private OnNoPermissionListener permissionListener;
    private ListView mList;
    /**
     * Compared with each row's bucket_id; when it is null, as with no arguments, no row is marked.
     */
    private String currentSelectedBucket;
    private SparseArray<Holder> loadingTask = new SparseArray<>();

    static {
        b.a("bf21bb86de17a4131fc645aaa02d87de");
    }

    /**
     * Arguments are attached only for a non-empty id, so null or an empty string leaves the
     * fragment without arguments.
     */
    public static BizAlbumSelectFragment newInstance(String currentSelectedBucket) {
        BizAlbumSelectFragment fragment = new BizAlbumSelectFragment();
        if (!TextUtils.isEmpty(currentSelectedBucket)) {
            Bundle args = new Bundle();
            args.putString(ARG_CURRENT_BUCKET, currentSelectedBucket);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Parent fragment wins over target fragment, which wins over the activity; if none
        // implements the interface the listener stays null and a tap only closes the dialog.
        if (getParentFragment() instanceof OnImageBucketSelectedListener) {
            selectedListener = (OnImageBucketSelectedListener) getParentFragment();
        } else if (getTargetFragment() instanceof OnImageBucketSelectedListener) {
            selectedListener = (OnImageBucketSelectedListener) getTargetFragment();
        } else if (activity instanceof OnImageBucketSelectedListener) {
            selectedListener = (OnImageBucketSelectedListener) activity;
        }

        // Resolved in the same order; if nothing implements it, missing permission just leaves the
        // list empty.
        if (getParentFragment() instanceof OnNoPermissionListener) {
            permissionListener = (OnNoPermissionListener) getParentFragment();
        } else if (getTargetFragment() instanceof OnNoPermissionListener) {
            permissionListener = (OnNoPermissionListener) getTargetFragment();
        } else if (activity instanceof OnNoPermissionListener) {
            permissionListener = (OnNoPermissionListener) activity;
        }

        if(getArguments() != null){
            currentSelectedBucket = getArguments().getString(ARG_CURRENT_BUCKET);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        selectedListener = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from XML are not applied.
        return inflater.inflate(b.a(R.layout.mc_nativephoto_image_album_fragment), null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without READ_EXTERNAL_STORAGE no loader is started and the list stays empty.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (permissionListener != null) {
                permissionListener.onNoPermission();
            }
        } else {
            // Runs after onViewCreated has set mList, which onLoadFinished relies on.
            getLoaderManager().initLoader(QUERY_IMAGE_BUCKET_LIST, null, this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (ListView) view.findViewById(R.id.filter_list);
        mList.setOnItemClickListener(this);
        mList.setSmoothScrollbarEnabled(true);
        // 列表最多占屏幕高度的 60%
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Height is fixed at 60% of the screen, truncated: 1920 px gives 1152 px; a zero height
        // falls back to WRAP_CONTENT.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                screenHeight > 0 ? (int) (screenHeight * 0.6) : LinearLayout.LayoutParams.WRAP_CONTENT);
        mList.setLayoutParams(layoutParams);
        view.findViewById(R.id.block_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeSelf();
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == QUERY_IMAGE_BUCKET_LIST) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    .buildUpon()
                    .appendQueryParameter("distinct", "true")
                    .build();
            // COUNT(bucket_id) AS _count adds each bucket's image total; with GROUP BY, _ID and
            // _data come from one row of the bucket and that file becomes the cover.
            final String[] projection = {
                    MediaStore.Images.ImageColumns._ID,
                    "bucket_id",
                    MediaStore.Images.Media.DATA,
                    "bucket_display_name",
                    " COUNT(bucket_id) AS _count"
            };
            // 借助 selection 拼接 GROUP BY，按相册分组统计图片数量
            String selection = "_data >'/0'  AND mime_type <> 'image/gif' ) GROUP BY bucket_id HAVING (_count > 0 ";

            // The selection's unbalanced ")" and "(" balance only once it is wrapped in
            // parentheses in the WHERE clause, giving WHERE (_data >'/0' AND mime_type <>
            // 'image/gif') GROUP BY bucket_id HAVING (_count > 0). GIFs are left out, each bucket
            // becomes one row, and no sort order is given.
            return new CursorLoader(getActivity(), uri, projection, selection, null, null);
        }

        // This fragment creates no other loaders.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor leaves the list as it is.
        if (loader == null || cursor == null) {
            return;
        }
        if (loader.getId() == QUERY_IMAGE_BUCKET_LIST) {
            try {
                // The first result creates the adapter; later ones swap in the new cursor without
                // closing the old one, since the loader owns its cursors.
                if (getListAdapter() == null) {
                    final ImageBucketAdapter adapter = new ImageBucketAdapter(getActivity(), cursor);
                    mList.setAdapter(adapter);
                } else {
                    ((ImageBucketAdapter) getListAdapter()).swapCursor(cursor);
                }
            } catch (Exception e) {
                // Failures are only logged, and the previous list stays on screen.
                MCLog.codeLog(TAG, e);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset the cursor is about to be closed, so the adapter is detached from it and does
        // not read a closed cursor.
        int loaderId = loader.getId();
        if (loaderId == QUERY_IMAGE_BUCKET_LIST) {
            if (getListAdapter() != null) {
                ((CursorAdapter) getListAdapter()).swapCursor(null);
            }
        } else {
            loadingTask.remove(loaderId);
        }
    }

    protected ListAdapter getListAdapter() {
        return mList.getAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row's Holder, filled by bindView, supplies the bucket id and the displayed name.
        if (selectedListener != null) {
            Holder holder = (Holder) view.getTag();
            selectedListener.onItemSelected(holder.id, holder.name.getText().toString());
        }
        // Closes whether or not a listener was found.
        removeSelf();
    }

    private class ImageBucketAdapter extends CursorAdapter {

        public ImageBucketAdapter(Context context, Cursor cursor) {
            // autoRequery is false; new data arrives only through the loader.
            super(context, cursor, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Each row view gets one Holder as its tag, reused by bindView and onItemClick.
            final View bucketItemView= LayoutInflater.from(context).inflate(b.a(R.layout.mc_nativephoto_listitem_image_album), null);
            Holder holder = new Holder();
            holder.cover = (ImageView) bucketItemView.findViewById(R.id.bucket_cover);
            holder.name = (TextView) bucketItemView.findViewById(R.id.bucket_name);
            holder.count = (TextView) bucketItemView.findViewById(R.id.image_count);
            bucketItemView.setTag(holder);
            return bucketItemView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            try {
                final Holder holder = (Holder) view.getTag();

                // Columns are looked up by name, so these strings must match the names and aliases
                // in the projection.
                holder.id = cursor.getString(cursor.getColumnIndex("bucket_id"));
                holder.name.setText(cursor.getString(cursor.getColumnIndex("bucket_display_name")));

                // The _data path becomes a file URI for the cover, loaded with a placeholder
                // drawable; a null path makes new File throw, which the catch below logs.
                final String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                ImageLoader.with(getActivity(), holder.cover)
                        .load(Uri.fromFile(new File(filePath)).toString(),
                                b.a(R.drawable.mc_nativephoto_album_pic_place_holder));

                final String count = cursor.getString(cursor.getColumnIndex("_count"));
                // The count appears in parentheses, e.g. a bucket of 12 images shows (12).
                holder.count.setText(String.format(Locale.getDefault(), "(%s)", count));

                View selectedView = view.findViewById(R.id.image_selected);
                // The check mark shows only on the row whose bucket id equals
                // currentSelectedBucket.
                selectedView.setVisibility(holder.id.equals(currentSelectedBucket) ? View.VISIBLE : View.GONE);
            } catch (Throwable t) {
                // An error in one row is logged; that row keeps whatever was bound before the
                // failure.
                MCLog.codeLog(TAG, t);
            }
        }

    }

    /**
     * Per-row view cache; id holds the bucket_id of the row last bound into it.
     */
    private static final class Holder {
        String id;
        ImageView cover;
        TextView name;
        TextView count;
    }

    /**
     * Receives the bucket_id and display name of the tapped folder.
     */
    public interface OnImageBucketSelectedListener {
        void onItemSelected(String bucketId, String bucketName);
    }

    /**
     * Called from onActivityCreated when READ_EXTERNAL_STORAGE is not granted.
     */
    public interface OnNoPermissionListener {
        void onNoPermission();
    }
}
