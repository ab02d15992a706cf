package com.dianping.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dianping.imagemanager.utils.OnLoadChangeListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * An ImageView that shows the image at a URL, loaded by the app's image loader, and tells a
 * listener how the load went.
 */
public class NetworkImageView extends ImageView {

    private String url;
    private OnLoadChangeListener loadChangeListener;
    /** Drawable shown when the image can't be loaded (0: none). */
    public int placeholderError;
    /** Drawable shown while the image loads (0: none). */
    public int placeholderLoading;
    /** Drawable shown when there is no url (0: the error drawable). */
    public int placeholderEmpty;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadChangeListener(OnLoadChangeListener listener) {
        loadChangeListener = listener;
    }

    public String getUrl() {
        return url;
    }

    /** Shows a drawable of the app in place of a loaded image; the url is forgotten. */
    public void setLocalDrawable(android.graphics.drawable.Drawable drawable) {
        this.url = null;
        setImageDrawable(drawable);
    }

    /** Loads and shows the image at url; an empty url, or no image loader, fails the load. */
    public void setImage(String url) {
        this.url = url;
        if (TextUtils.isEmpty(url) || !ImageLoader.getInstance().isInited()) {
            if (TextUtils.isEmpty(url) && placeholderEmpty != 0) {
                setImageResource(placeholderEmpty);
            } else if (placeholderError != 0) {
                setImageResource(placeholderError);
            }
            if (loadChangeListener != null) {
                loadChangeListener.onImageLoadFailed();
            }
            return;
        }
        ImageLoader.getInstance().displayImage(url, this, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (placeholderLoading != 0) {
                    setImageResource(placeholderLoading);
                }
                if (loadChangeListener != null) {
                    loadChangeListener.onImageLoadStart();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (placeholderError != 0) {
                    setImageResource(placeholderError);
                }
                if (loadChangeListener != null) {
                    loadChangeListener.onImageLoadFailed();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadChangeListener != null) {
                    loadChangeListener.onImageLoadSuccess(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }
}
