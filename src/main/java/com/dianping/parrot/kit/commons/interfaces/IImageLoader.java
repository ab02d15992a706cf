package com.dianping.parrot.kit.commons.interfaces;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.squareup.picasso.x;

/**
 * 用来替换界面的图片加载库
 */
public interface IImageLoader {

    /**
     * 加载一般图片，不带占位图
     *
     * @param context 容器
     * @param target  展示的ImageView
     * @param url     图片url（服务器url或者本地url）
     */
    void loadImage(Context context, ImageView target, String url);

    /**
     * 加载一般图片，带占位图
     *
     * @param context     容器
     * @param target      展示的ImageView
     * @param url         图片url（服务器url或者本地url）
     * @param placeHolder 占位图
     */
    void loadImage(Context context, ImageView target, String url, int placeHolder);

    /**
     * 加载一般图片，带占位图
     *
     * @param context       容器
     * @param target        展示的ImageView
     * @param url           图片url（服务器url或者本地url）
     * @param placeHolderId 占位图
     */
    void loadImageWithPlaceholder(Context context, ImageView target, String url, @DrawableRes int placeHolderId);

    /**
     * 加载头像
     *
     * @param context       容器
     * @param target        展示的ImageView
     * @param url           图片url（服务器url或者本地url）
     * @param isCircleImage 头像样式
     */
    void loadAvatarImage(Context context, ImageView target, String url, boolean isCircleImage);

    /**
     * 加载一般图片，带占位图,带回调事件
     *
     * @param context     容器
     * @param target      展示的ImageView
     * @param url         图片url（服务器url或者本地url）
     * @param listener    加载回调
     * @param placeHolder 占位图
     */
    void loadImageWithPlaceholderAndListener(Context context, ImageView target, String url, x listener, @DrawableRes int placeHolder);

}
