/*
 * Implements the image loader on top of Picasso. Each method loads a URL into the given ImageView
 * and returns before the image arrives. The methods differ only in placeholder, error image,
 * resizing and completion callback.
 */
package com.dianping.parrot.kit.commons;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.commons.interfaces.IImageLoader;
import com.meituan.android.paladin.b;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.x;

public class DefaultImageLoader implements IImageLoader {

    static {
        b.a("aa257a29b866f1c3f621a8b42146917c");
    }

    @Override
    public void loadAvatarImage(Context context, ImageView avatarIv, String url, boolean isSender) {
        // Sender rows use the merchant icon and receiver rows the user icon. The same drawable
        // serves as placeholder while loading and as the error image on failure.
        Picasso.with(context)
                .load(url).placeholder(isSender ? b.a(R.drawable.parrot_default_merchant_icon) : b.a(R.drawable.parrot_default_user_icon))
                .error(isSender ? b.a(R.drawable.parrot_default_merchant_icon) : b.a(R.drawable.parrot_default_user_icon)).into(avatarIv);

    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url) {
        // No placeholder or error drawable is set, so the view shows nothing of its own while
        // loading or after a failure.
        Picasso.with(context)
                .load(url).into(imageView);
    }

    @Override
    public void loadImageWithPlaceholder(Context context, ImageView imageView, String url, @DrawableRes int placeHolderResId) {
        Picasso.with(context)
                .load(url)
                .placeholder(placeHolderResId).error(placeHolderResId).into(imageView);
    }

    @Override
    public void loadImageWithPlaceholderAndListener(Context context, final ImageView imageView, final String url, final x listener, @DrawableRes int placeHolderResId) {
        // On success the listener gets the drawable now shown in the view. On failure it gets a
        // null exception. Both calls pass true as the third argument.
        Picasso.with(context)
                .load(url)
                .placeholder(placeHolderResId).error(placeHolderResId).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        listener.onResourceReady(imageView.getDrawable(), url, true, false);
                    }

                    @Override
                    public void onError() {
                        listener.onException(null, url, true);
                    }
                });
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int dimension) {
        // Resized to a square of dimension by dimension pixels. Only a placeholder is set, no
        // error image.
        Picasso.with(context)
                .load(url).resize(dimension, dimension).placeholder(b.a(R.drawable.bell_picture_not_found)).into(imageView);
    }

}
