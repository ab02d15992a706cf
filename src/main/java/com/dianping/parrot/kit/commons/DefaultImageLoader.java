package com.dianping.parrot.kit.commons;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.commons.interfaces.IImageLoader;
import com.meituan.android.paladin.b;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.x;

public class DefaultImageLoader implements IImageLoader {

    static {
        b.a("aa257a29b866f1c3f621a8b42146917c");
    }

    @Override
    public void loadAvatarImage(Context context, ImageView avatarIv, String url, boolean isSender) {
        Picasso.h(context)
                .c(url).a(isSender ? b.a(R.drawable.parrot_default_merchant_icon) : b.a(R.drawable.parrot_default_user_icon))
                .b(isSender ? b.a(R.drawable.parrot_default_merchant_icon) : b.a(R.drawable.parrot_default_user_icon)).a(avatarIv);

    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url) {
        Picasso.h(context)
                .c(url).a(imageView);
    }

    @Override
    public void loadImageWithPlaceholder(Context context, ImageView imageView, String url, @DrawableRes int placeHolderResId) {
        Picasso.h(context)
                .c(url)
                .a(placeHolderResId).b(placeHolderResId).a(imageView);
    }

    @Override
    public void loadImageWithPlaceholderAndListener(Context context, ImageView imageView, String url, x listener, @DrawableRes int placeHolderResId) {
        Picasso.h(context)
                .c(url)
                .a(listener)
                .a(placeHolderResId).b(placeHolderResId).a(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int dimension) {
        Picasso.h(context)
                .c(url).b(dimension, dimension).a(b.a(R.drawable.bell_picture_not_found)).a(imageView);
    }

}
