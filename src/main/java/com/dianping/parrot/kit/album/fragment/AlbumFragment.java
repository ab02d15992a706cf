/*
 * Dialog that lists the device albums and lets the user pick one. onCreate binds the album
 * collection with this fragment as its callback and restores its state. onCreateView builds the
 * vertical list and starts the load. onAlbumLoad wraps the returned cursor in an adapter. A tap on
 * an album closes the dialog and hands the album to the media grid fragment registered under the
 * tag "media".
 */
package com.dianping.parrot.kit.album.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.album.collection.AlbumCollection;
import com.dianping.parrot.kit.album.entity.Album;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.widget.image.AlbumAdapter;
import com.meituan.android.paladin.b;

public class AlbumFragment extends DialogFragment implements View.OnClickListener,
        AlbumCollection.AlbumCallbacks, AlbumAdapter.OnItemClickListener {

    private final AlbumCollection albumCollection = new AlbumCollection();
    RecyclerView rcAlbum;
    AlbumAdapter albumAdapter;

    static {
        b.a("718ffee64e11ec5b21f30b9e7096cc1f");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.bell_camera_jump);

        // The collection must be bound before its saved state is restored and before loadAlbums
        // runs in onCreateView.
        albumCollection.onCreate(getActivity(), this);
        albumCollection.onRestoreInstanceState(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(b.a(R.layout.layout_chatinput_album), container, false);

        rcAlbum = (RecyclerView) view.findViewById(R.id.recycler);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        // The layout is shared with MediaSelectionFragment, which keeps this arrow visible.
        view.findViewById(R.id.imArr).setVisibility(View.GONE);

        rcAlbum.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rcAlbum.setHasFixedSize(true);

        // Runs after rcAlbum is assigned, because onAlbumLoad sets the adapter on it; each time
        // the view is recreated, the albums load again.
        albumCollection.loadAlbums();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        albumCollection.onSaveInstanceState(outState);
    }

    /**
     * A reset leaves the current adapter and cursor in place.
     */
    @Override
    public void onAlbumReset() {
    }

    @Override
    public void onAlbumLoad(Cursor cursor) {
        // Builds a new adapter on every load instead of swapping the cursor into the existing one.
        albumAdapter = new AlbumAdapter(getActivity(), cursor, BellKit.getInstance().getImageLoader());
        albumAdapter.setOnItemClickListener(this);
        rcAlbum.setAdapter(albumAdapter);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(View v, Album album) {
        dismiss();
        // If no fragment is registered under "media", the pick only closes this dialog.
        MediaSelectionFragment fragment = (MediaSelectionFragment) getActivity().getSupportFragmentManager().findFragmentByTag("media");
        if (fragment != null) {
            fragment.setAlbum(album);
        }
    }
}
