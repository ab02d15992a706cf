/*
 * Shows one album grid tile, a centre-cropped image with a check box at its top end, and reports
 * clicks and check changes through a single OnGridClickListener. setData stores pos, id and uri,
 * which both callbacks pass back. It raises preventSelectListener around setChecked, so binding a
 * tile never reports a selection. Position 0 shows a fixed camera drawable with no box. Other
 * positions load their uri, or show the placeholder when it is null.
 */
package com.meituan.doraemon.api.component.imagepicker.widgets;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.meituan.doraemon.api.component.imagepicker.impls.ImageLoader;

/**
 * One tile of the album grid: position 0 is the camera tile, every other position shows a photo
 * with a check box. A click reports the tile; checking the box reports the selection unless the
 * owner has muted it with setPreventSelectListener while it reverts the box.
 */
public class ImageGridItem extends FrameLayout {

    public interface OnGridClickListener {
        void onClick(View view, int pos, long id, Uri uri);

        /**
         * isChecked is the box's new state after the change.
         */
        void onSelect(CompoundButton compoundButton, int pos, long id, Uri uri, boolean isChecked);
    }

    private final ImageView imageView;
    private final CheckBox checkBox;
    private OnGridClickListener listener;
    /**
     * While true, check changes are not forwarded to the listener. setData sets it and always
     * clears it, so rebinding drops an earlier setPreventSelectListener(true).
     */
    private boolean preventSelectListener;
    /**
     * These hold the last values given to setData and are reported by both callbacks; before the
     * first bind they are 0, 0 and null.
     */
    private int pos;
    private long id;
    private Uri uri;

    public ImageGridItem(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        checkBox = new CheckBox(context);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setListener is called are dropped.
                if (listener != null) {
                    listener.onClick(ImageGridItem.this, pos, id, uri);
                }
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change made while the flag is raised, for example by setData or by an owner
                // reverting the box, reaches no one.
                if (listener != null && !preventSelectListener) {
                    listener.onSelect(buttonView, pos, id, uri, isChecked);
                }
            }
        });
    }

    public void setListener(OnGridClickListener listener) {
        this.listener = listener;
    }

    public void setPreventSelectListener(boolean prevent) {
        this.preventSelectListener = prevent;
    }

    public void setData(int pos, long id, Uri uri, boolean selected) {
        this.pos = pos;
        this.id = id;
        this.uri = uri;
        // setChecked calls the change listener at once when the state differs, so the flag has to
        // be up before the call and lowered after it.
        preventSelectListener = true;
        checkBox.setChecked(selected);
        preventSelectListener = false;
        // The box shows only for a photo that has a uri: pos 3 with a uri shows it, while pos 0 or
        // a null uri hides it.
        checkBox.setVisibility(pos > 0 && uri != null ? VISIBLE : GONE);
        if (pos == 0) {
            imageView.setImageResource(R.drawable.mc_api_nativephoto_image_upload_griditem_camera);
        } else if (uri != null) {
            // The album placeholder drawable is passed to the loader along with the uri.
            ImageLoader.with(getContext(), imageView).load(uri, R.drawable.mc_api_nativephoto_album_pic_place_holder, 0, 0);
        } else {
            // A photo position with no uri keeps the placeholder.
            imageView.setImageResource(R.drawable.mc_api_nativephoto_album_pic_place_holder);
        }
    }
}
