/*
 * Lists the media albums inside MediaPickActivity. When the fragment's activity is created, it
 * takes the activity's filter and uses it as the title. It then starts a MediaCursorLoader, which
 * reports the buckets back through onBucketLoadFinish into the adapter. Each row's ViewHolder
 * keeps the bucket id and media type. A row click reads them back from the holder and asks the
 * activity to open the video, image or first bucket. The fragment works only when hosted by
 * MediaPickActivity, because it casts getActivity() to that class.
 */
package com.sankuai.xm.integration.mediapicker.picchooser;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.sankuai.xm.integration.imageloader.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class MediaBucketFragment extends ListFragment implements MediaCursorLoader.BucketListener {

    private MediaPickActivity mActivity;

    private MediaFilter mediaFilter;
    private BucketAdapter adapter;
    private MediaCursorLoader mediaCursorLoader;

    static {
        com.meituan.android.paladin.b.a("88a1dc5314047db4213f2158d40b7e78");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast throws ClassCastException if another activity hosts this fragment.
        mActivity = (MediaPickActivity) getActivity();
        mediaFilter = mActivity.getMediaFilter();
        mActivity.setTitle(mediaFilter.getTitle());

        // The listener is registered before loadBuckets so that the result reaches
        // onBucketLoadFinish.
        mediaCursorLoader = new MediaCursorLoader(getContext(), getLoaderManager(), mediaFilter);
        mediaCursorLoader.setBucketListener(this);
        mediaCursorLoader.loadBuckets();
        // The adapter is created only once per fragment instance, so a second onActivityCreated
        // reuses it and its list.
        if (adapter == null) {
            adapter = new BucketAdapter(getActivity());
            setListAdapter(adapter);
        }
        ((MediaPickActivity) getActivity()).showBackButton(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The tag is the ViewHolder that getView attached, which holds the bucket data for this
        // row.
        ViewHolder holder = (ViewHolder) v.getTag();
        Bundle data;
        // media type: 1 video bucket, 0 image bucket, 2 first (all media) bucket
        if (holder.mediaType == 1) {
            data = new Bundle();
            // Video buckets are opened with a fixed localized name and no bucket id.
            data.putString("bucketName", getResources().getString(R.string.xm_sdk_media_title_all_video));
            ((MediaPickActivity) getActivity()).openVideoBucket(data);
        } else if (holder.mediaType == 0) {
            data = new Bundle();
            data.putString("bucketId", holder.bucketId);
            // The name is taken from the displayed text, which getView set from the item's
            // bucketName.
            data.putString("bucketName", holder.nameView.getText().toString());
            ((MediaPickActivity) getActivity()).openImageBucket(data);
        } else if (holder.mediaType == 2) {
            data = new Bundle();
            // The first bucket reuses the filter's title as its name. Any media type other than 0,
            // 1 or 2 is ignored on click.
            data.putString("bucketName", mediaFilter.getTitle());
            ((MediaPickActivity) getActivity()).openFirstBucket(data);
        }
    }

    @Override
    public void onBucketLoadFinish(List<BucketMediaItem> list) {
        // Runs when the loader finishes and replaces all rows with the new list.
        adapter.setItems(list);
    }

    public static final class ViewHolder {
        String bucketId;
        View cover;
        TextView nameView;
        TextView countView;
        int mediaType;
    }

    private class BucketAdapter extends BaseAdapter {

        private List<BucketMediaItem> items = new ArrayList<>();
        private Context context;

        private BucketAdapter(Context context) {
            super();
            this.context = context;
        }

        /**
         * The items are copied into the adapter's own list, so later changes to the caller's list
         * do not show; a null list clears the rows.
         */
        public void setItems(List<BucketMediaItem> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are only positions, so they change when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view and holder are built only when no recycled view is passed in; recycled
            // views bring their holder in the tag.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(com.meituan.android.paladin.b.a(R.layout.xm_sdk_chooser_imagebucket_listitem), null);
                holder.cover = convertView.findViewById(R.id.bucket_cover);
                holder.nameView = (TextView) convertView.findViewById(R.id.bucket_name);
                holder.countView = (TextView) convertView.findViewById(R.id.image_count);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            BucketMediaItem item = items.get(position);
            // Every field of the holder is rebound on each call, because a recycled holder still
            // carries the previous row's values.
            holder.bucketId = item.bucketId;
            holder.nameView.setText(item.bucketName);
            holder.countView.setText("(" + item.count + ")");
            holder.mediaType = item.mediaType;
            // The same default image serves as both placeholder and error image, so a missing or
            // failing cover still fills the slot.
            ImageLoader2.load(item.mediaUri).size(1).error(com.meituan.android.paladin.b.a(R.drawable.xm_sdk_img_default)).placeholder(com.meituan.android.paladin.b.a(R.drawable.xm_sdk_img_default)).into(holder.cover);
            return convertView;
        }
    }

}
