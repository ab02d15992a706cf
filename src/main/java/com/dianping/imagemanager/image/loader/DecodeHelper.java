package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.loader.decode.DecodeUtils;
import com.dianping.imagemanager.imagedecode.FileDecoder;
import com.dianping.imagemanager.imagedecode.ImageDecoder;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;

/**
 * Turns loaded image data into the result a request's mode asks for: -1 by the image type, 0 a
 * bitmap, 1 or 2 the bytes of an animated image, 3 the file alone. A file source also gives the
 * result its path.
 */
class DecodeHelper {

    ImageResult decode(ImageDecoder decoder, int mode, String key, int height, int width,
                       boolean memoryCacheAllowed, CacheBucket bucket) {
        if (!decoder.isValid()) {
            return new ImageResult(decoder.errorCode);
        }
        ImageTypeHelper.ImageType imageType = decoder.getImageType();
        if (mode == -1) {
            if (imageType == ImageTypeHelper.ImageType.GIF) {
                mode = 1;
            } else if (imageType == ImageTypeHelper.ImageType.ANIMATED_WEBP) {
                mode = 2;
            } else {
                mode = 0;
            }
        }
        ImageResult result;
        if (mode == 0) {
            result = DecodeUtils.decodeFrame(decoder, imageType, key, height, width, false, bucket, memoryCacheAllowed);
        } else if (mode == 1 || mode == 2) {
            result = new ImageResult(true, mode).setBytes(decoder.getBytes(true)).setImageType(imageType);
        } else {
            result = new ImageResult(true, mode).setImageType(imageType);
        }
        if (decoder instanceof FileDecoder) {
            result.setFilePath(((FileDecoder) decoder).path);
        }
        return result;
    }
}
