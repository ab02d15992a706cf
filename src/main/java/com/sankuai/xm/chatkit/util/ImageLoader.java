/*
 * Every public method ends in loadImage or in the Drawable overload of displayImage. Both do
 * nothing when the context or view is null, then ask request for a Picasso request. With a request
 * they attach the placeholder and error pictures and call into; without one they set a local
 * fallback picture. request chooses the Picasso load from the source's runtime type.
 */
package com.sankuai.xm.chatkit.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Loads a picture into an ImageView: from a URL or path (String), a File, a Uri or a drawable
 * resource id (Integer), with an optional placeholder and error picture.
 */
public class ImageLoader {

    public static void loadImage(Context context, Object source, ImageView view) {
        loadImage(context, source, 0, 0, view);
    }

    public static void loadImage(Context context, Object source, int placeholderRes, int errorRes, ImageView view) {
        if (context == null || view == null) {
            return;
        }
        RequestCreator request = request(context, source);
        // There is no request for null, 0, an empty string or an unknown type. Here the error
        // picture takes priority over the placeholder, and with neither set the view keeps
        // whatever it already showed.
        if (request == null) {
            if (errorRes != 0) {
                view.setImageResource(errorRes);
            } else if (placeholderRes != 0) {
                view.setImageResource(placeholderRes);
            }
            return;
        }
        // A resource id of 0 means "none", so each id is passed to Picasso only when it is set.
        if (placeholderRes != 0) {
            request.placeholder(placeholderRes);
        }
        if (errorRes != 0) {
            request.error(errorRes);
        }
        request.into(view);
    }

    public static void displayImage(Context context, String url, int placeholderRes, int errorRes, ImageView view) {
        loadImage(context, url, placeholderRes, errorRes, view);
    }

    public static void displayImage(Context context, String url, Drawable placeholder, Drawable error, ImageView view) {
        if (context == null || view == null) {
            return;
        }
        RequestCreator request = request(context, url);
        if (request == null) {
            // When both drawables are null this clears the view.
            view.setImageDrawable(error != null ? error : placeholder);
            return;
        }
        if (placeholder != null) {
            request.placeholder(placeholder);
        }
        if (error != null) {
            request.error(error);
        }
        request.into(view);
    }

    public static void load(Context context, Object source, int placeholderRes, int errorRes, ImageView view) {
        loadImage(context, source, placeholderRes, errorRes, view);
    }

    public static void load(Context context, Object source, ImageView view) {
        loadImage(context, source, view);
    }

    public static void loadPortrait(Context context, String url, int defaultRes, ImageView view) {
        // The same resource serves as placeholder and error picture, so a missing or failing
        // portrait shows the default.
        loadImage(context, url, defaultRes, defaultRes, view);
    }

    public static void loadPortrait(Context context, String url, ImageView view) {
        loadImage(context, url, view);
    }

    private static RequestCreator request(Context context, Object source) {
        Picasso picasso = Picasso.with(context);
        if (source instanceof Integer) {
            // Resource id 0 counts as no source instead of being handed to Picasso.
            return ((Integer) source) == 0 ? null : picasso.load((Integer) source);
        }
        if (source instanceof File) {
            return picasso.load((File) source);
        }
        if (source instanceof Uri) {
            return picasso.load((Uri) source);
        }
        if (source instanceof String && !TextUtils.isEmpty((String) source)) {
            String path = (String) source;
            // A leading slash marks a local absolute path, which is loaded as a File; any other
            // string is given to Picasso to parse as a uri.
            return path.startsWith("/") ? picasso.load(new File(path)) : picasso.load(path);
        }
        return null;
    }
}
