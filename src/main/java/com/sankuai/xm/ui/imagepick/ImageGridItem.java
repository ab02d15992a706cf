/*
 * A grid cell showing one image, a tick box and a label that appears for GIF files. setData binds
 * a position, media id and URI, loads the image and sets the box without notifying the listener.
 * After that, image taps go to ItemListener.onClick and box changes go to ItemListener.onSelect,
 * both carrying the bound values.
 */
package com.sankuai.xm.ui.imagepick;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.util.ImageLoader;
import com.sankuai.xm.ui.R;

public class ImageGridItem extends RelativeLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private long id;
    private Uri uri;
    private int position;
    private ItemListener listener;
    private TextView typeLabel = null;
    private ImageView imageView = null;
    private CompoundButton selectBox = null;
    // set while setData updates the check box, so the listener is not notified
    private boolean suppressCallback = false;
    /**
     * Set only by the one-argument constructor, so cells built with attributes pass null to
     * ImageLoader.
     */
    private Context context;

    public ImageGridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflates the cell layout into this view, which the findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.chat_imagelist_griditem, this);

        imageView = (ImageView) findViewById(R.id.image);
        imageView.setOnClickListener(this);

        selectBox = (CompoundButton) findViewById(R.id.select);
        selectBox.setOnCheckedChangeListener(this);

        typeLabel = (TextView) findViewById(R.id.type);
    }

    public ImageGridItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageGridItem(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * Hides the label for anything but a gif suffix, so a recycled cell never keeps a stale label;
     * a null URI leaves it as it was.
     */
    private void updateTypeLabel(Uri uri) {
        if (uri == null) {
            return;
        }
        String uriPath = uri.getPath();
        // Text after the last dot, e.g. "/a/b.gif" gives "gif". With no dot, lastIndexOf is -1, so
        // the whole path is compared. The match ignores case, so "GIF" also shows the label.
        String postfix = uriPath.substring(uriPath.lastIndexOf(".") + 1);
        if ("gif".equalsIgnoreCase(postfix)) {
            typeLabel.setVisibility(View.VISIBLE);
        } else {
            typeLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes made by setData are dropped; user ticks and setChecked calls from elsewhere
        // still reach the listener.
        if (listener != null && !suppressCallback) {
            listener.onSelect(buttonView, position, id, uri, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v, position, id, uri);
        }
    }

    public void setData(int position, long id, Uri uri, boolean isSelected) {
        this.position = position;
        this.id = id;
        this.uri = uri;
        // Clears to the default white first, so a recycled cell doesn't show its previous image
        // while the new one loads.
        imageView.setImageResource(R.color.xmui_default_white);
        ImageLoader.loadImage(context, uri, imageView);
        suppressCallback = true;
        selectBox.setChecked(isSelected);
        suppressCallback = false;
        updateTypeLabel(uri);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public interface ItemListener {
        void onClick(View view, int position, long id, Uri uri);

        void onSelect(CompoundButton buttonView, int position, long id, Uri uri, boolean isChecked);
    }

}
