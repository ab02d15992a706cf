/*
 * Dialog showing a three-column grid of the current album's media, with Send, Preview, Cancel and
 * an album-switching title. onActivityCreated binds the host activity as SelectionProvider, clears
 * its shared selection, and starts the album load. onAlbumLoad takes the first album and loads its
 * media into the adapter through onAlbumMediaLoad. Tapping the title opens AlbumFragment, which
 * calls setAlbum to switch albums. Send turns each selected item into an image message and passes
 * the whole batch to the activity's presenter.
 */
package com.dianping.parrot.kit.album.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.album.collection.AlbumCollection;
import com.dianping.parrot.kit.album.collection.AlbumMediaCollection;
import com.dianping.parrot.kit.album.collection.SelectedItemCollection;
import com.dianping.parrot.kit.album.entity.Album;
import com.dianping.parrot.kit.album.entity.Item;
import com.dianping.parrot.kit.album.widget.MediaGridInset;
import com.dianping.parrot.kit.commons.BellEmotionKit;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.mvp.IChatPresenter;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.kit.mvp.translator.ImageMessageTranslate;
import com.dianping.parrot.kit.widget.fragment.PreviewImageFragment;
import com.dianping.parrot.kit.widget.image.AlbumMediaAdapter;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MediaSelectionFragment extends DialogFragment implements AlbumCollection.AlbumCallbacks,
        AlbumMediaCollection.AlbumMediaCallbacks, AlbumMediaAdapter.CheckStateListener, AlbumMediaAdapter.OnMediaClickListener {

    public static final String EXTRA_ALBUM = "extra_album";
    private static String TAG;
    private TextView tvTitle, tvPreview, tvSend;
    private RecyclerView mRecyclerView;
    private AlbumCollection albumCollection = new AlbumCollection();
    private AlbumMediaCollection mAlbumMediaCollection = new AlbumMediaCollection();
    private AlbumMediaAdapter mAdapter;
    private SelectionProvider mSelectionProvider;
    private AlbumMediaAdapter.OnMediaClickListener mOnMediaClickListener;

    static {
        b.a("8979c713ca45b1edcd6657ba47de2c3a");
        TAG = MediaSelectionFragment.class.getSimpleName();
    }

    /**
     * Called by AlbumFragment after the user picks an album; it needs tvTitle, so the view must
     * already exist.
     */
    public void setAlbum(Album mAlbum) {
        tvTitle.setText(mAlbum.getDisplayName());
        mAlbumMediaCollection.load(mAlbum);
    }

    @Override
    public void onAlbumReset() {
    }

    @Override
    public void onAlbumLoad(Cursor cursor) {
        // The first row of the album cursor becomes the default album when the dialog opens.
        cursor.moveToFirst();
        Album album = Album.valueOf(cursor);
        tvTitle.setText(album.getDisplayName());
        mAlbumMediaCollection.load(album);
    }

    /**
     * The context must implement SelectionProvider, otherwise this throws IllegalStateException;
     * the media click listener is optional and stays null when the context does not implement it.
     */
    public void onAttachData(Context context) {
        if (context instanceof SelectionProvider) {
            mSelectionProvider = (SelectionProvider) context;
        } else {
            throw new IllegalStateException("Context must implement SelectionProvider.");
        }
        if (context instanceof AlbumMediaAdapter.OnMediaClickListener) {
            mOnMediaClickListener = (AlbumMediaAdapter.OnMediaClickListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.bell_left_jump);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(b.a(R.layout.layout_chatinput_album), container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        // Unlike AlbumFragment, this dialog shows the send bar from the shared layout.
        view.findViewById(R.id.sendLayout).setVisibility(View.VISIBLE);
        tvSend = (TextView) view.findViewById(R.id.tvSend);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvPreview = (TextView) view.findViewById(R.id.tvAlbum);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Messages are sent only when the host activity implements IView; in both branches
                // the dialog is dismissed afterwards.
                if (getActivity() != null && getActivity() instanceof IView) {
                    IChatPresenter presenter = ((IView) getActivity()).getPresenter();
                    Vector<BaseMessage> messages = new Vector<BaseMessage>();
                    List<Item> items = mSelectionProvider.provideSelectedItemCollection().asList();
                    for (Item item : items) {
                        try {
                            // Width and height are strings parsed here; for example "1080" and
                            // "1920" become 1080 and 1920.
                            messages.add(ImageMessageTranslate.getInstance().translate(item.path, Integer.parseInt(item.getWidth()), Integer.parseInt(item.getHeight())));
                            Log.e(TAG, item.path);
                        } catch (Exception e) {
                            Log.e(TAG, item.toString() + " send exception");
                            // If parsing or translation throws, the item is still sent with width
                            // and height 0.
                            messages.add(ImageMessageTranslate.getInstance().translate(item.path,0,0));
                        }
                    }
                    // All selected items go to the presenter in a single call, after the loop.
                    presenter.sendMessages(messages);
                }
                dismissFragment();
            }
        });
        tvPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> list = new ArrayList<>();
                List<Item> items = mSelectionProvider.provideSelectedItemCollection().asList();
                for (Item item : items) {
                    list.add(item.path);
                }
                // An empty selection opens no preview.
                if (list.size() == 0) {
                    return;
                }
                PreviewImageFragment previewImageFragment = new PreviewImageFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("has_cancel_button", true);
                bundle.putStringArrayList("image_list", list);
                // The preview starts at the first selected image.
                bundle.putInt("current_image_index", 0);
                previewImageFragment.setArguments(bundle);
                previewImageFragment.show(getFragmentManager().beginTransaction(), "image_preview");
            }
        });
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissFragment();
            }
        });

        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AlbumFragment looks this fragment up by the tag "media", so setAlbum is reached
                // only if this dialog was shown under that tag.
                AlbumFragment fragment = new AlbumFragment();
                fragment.show(getActivity().getSupportFragmentManager().beginTransaction(), "album");
            }
        });
    }

    public void dismissFragment() {
        dismiss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        onAttachData(getActivity());
        mRecyclerView.setHasFixedSize(true);
        // The span count of 3 here must match the 3 passed to MediaGridInset, or the spacing will
        // not line up with the columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        int spacing = BellEmotionKit.dip2px(4.0f);
        mRecyclerView.addItemDecoration(new MediaGridInset(3, spacing, false));
        mAlbumMediaCollection.onCreate(getActivity(), this);
        albumCollection.onCreate(getActivity(), this);

        // Each opening starts with an empty selection, even though the collection is owned by the
        // activity.
        mSelectionProvider.provideSelectedItemCollection().clear();
        albumCollection.loadAlbums();

        // Created with no cursor; the media cursor arrives later through onAlbumMediaLoad.
        mAdapter = new AlbumMediaAdapter(getActivity(), null, mSelectionProvider.provideSelectedItemCollection(), mRecyclerView);
        mAdapter.registerCheckStateListener(this);
        mAdapter.registerOnMediaClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the media collection is released here; the album collection is not.
        mAlbumMediaCollection.onDestroy();
    }

    public void refreshMediaGrid() {
        mAdapter.notifyDataSetChanged();
    }

    public void refreshSelection() {
        mAdapter.refreshSelection();
    }

    @Override
    public void onAlbumMediaLoad(Cursor cursor) {
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onAlbumMediaReset() {
        // On reset the adapter drops its cursor and shows nothing.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onUpdate() {
        // Called through the adapter's check-state listener, so Send and Preview are enabled only
        // while at least one item is selected.
        if (mSelectionProvider.provideSelectedItemCollection().isEmpty()) {
            tvSend.setEnabled(false);
            tvPreview.setEnabled(false);
        } else {
            tvSend.setEnabled(true);
            tvPreview.setEnabled(true);
        }
    }

    @Override
    public void onMediaClick(Album album, Item item, int adapterPosition) {
        if (mOnMediaClickListener != null) {
            // Forwards the album stored under EXTRA_ALBUM in the arguments, not the album
            // parameter.
            mOnMediaClickListener.onMediaClick((Album) getArguments().getParcelable(EXTRA_ALBUM), item, adapterPosition);
        }
    }

    /**
     * Implemented by the host activity; the adapter, Send and Preview all read this one selection
     * collection.
     */
    public interface SelectionProvider {
        SelectedItemCollection provideSelectedItemCollection();
    }
}
