/*
 * Lists the device's image albums, each labelled with its name and picture count, and hands a
 * tapped album's id and name to the host ImagePickActivity. The loader started in
 * onActivityCreated queries the external media store for each image's bucket id and name, newest
 * id first. onLoadFinished folds those rows into one entry per bucket, then refills the buckets
 * list and the adapter together, so list position n is buckets[n]. The host activity must be an
 * ImagePickActivity, or the cast on tap fails.
 */
package com.sankuai.xm.ui.imagepick;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sankuai.xm.ui.activity.BaseFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gallery's albums (media store buckets), newest first with their picture counts; a tap opens
 * the album's grid through ImagePickActivity.openBucket with its bucketId and bucketName.
 */
public class ImageBucketFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {
    /**
     * Only needs to be unique within this fragment's LoaderManager.
     */
    private static final int QUERY_BUCKETS = -3;

    private final List<String[]> buckets = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(QUERY_BUCKETS, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new HotfixCursorLoader(getActivity(), Media.EXTERNAL_CONTENT_URI,
                new String[]{Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME}, null, null, "_id DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // LinkedHashMap keeps first-seen order, and because rows arrive newest first, the album
        // holding the newest picture comes first.
        Map<String, String[]> byId = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        // A null cursor, as HotfixCursorLoader returns on failure, or an empty one leaves the list
        // empty.
        if (data != null && data.moveToFirst()) {
            do {
                String bucketId = data.getString(0);
                // Images with no bucket id are not counted.
                if (bucketId == null) {
                    continue;
                }
                if (!byId.containsKey(bucketId)) {
                    byId.put(bucketId, new String[]{bucketId, data.getString(1)});
                    counts.put(bucketId, 0);
                }
                // Three images in album A and one in B give the rows "A (3)" and "B (1)".
                counts.put(bucketId, counts.get(bucketId) + 1);
            } while (data.moveToNext());
        }
        // Both lists are cleared and refilled together so that positions stay aligned for
        // onItemClick.
        buckets.clear();
        adapter.clear();
        for (Map.Entry<String, String[]> e : byId.entrySet()) {
            buckets.add(e.getValue());
            adapter.add(e.getValue()[1] + " (" + counts.get(e.getKey()) + ")");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        buckets.clear();
        adapter.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = new Bundle();
        args.putString("bucketId", buckets.get(position)[0]);
        args.putString("bucketName", buckets.get(position)[1]);
        ((ImagePickActivity) getActivity()).openBucket(args);
    }
}
