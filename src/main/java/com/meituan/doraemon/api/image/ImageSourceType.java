package com.meituan.doraemon.api.image;

/**
 * Where an image is chosen from: the album.
 */
public enum ImageSourceType {
    ALBUM
}
