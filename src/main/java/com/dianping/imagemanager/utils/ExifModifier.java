/*
 * Writes EXIF attributes into a destination image given by path or file descriptor, optionally
 * copying them first from a source image or ExifInterface. The chained methods record the source
 * and queue explicit attribute values in keyMap. save then opens the destination, copies every
 * non-empty source tag, applies the queued values over them and writes the result. Failures are
 * printed rather than thrown, so save gives the caller no result.
 */
package com.dianping.imagemanager.utils;

import android.media.ExifInterface;
import android.os.Build;

import com.meituan.android.paladin.b;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片Exif修改器
 */

public class ExifModifier {
    static {
        b.a("b25d2876ed01b2da5411384d48e4322f");
    }

    private FileDescriptor srcFD;
    private ExifInterface srcExif;
    private String srcPath;
    private String dstPath;
    private FileDescriptor dstFD;

    /**
     * Queued attributes keyed by EXIF tag name; a later call with the same tag replaces the
     * earlier value.
     */
    private HashMap<String, String> keyMap = new HashMap<>();

    public ExifModifier(String dstPath) {
        this.dstPath = dstPath;
    }

    public ExifModifier(FileDescriptor dstFD) {
        this.dstFD = dstFD;
    }

    /**
     * 从另一个文件中拷贝ExifInterface
     * @param path
     * @return
     */
    public ExifModifier copyFrom(String path) {
        // Each copyFrom overload clears the other two sources, so only the latest one is used.
        this.srcPath = path;
        this.srcFD = null;
        this.srcExif = null;
        return this;
    }

    /**
     * 从另一个文件中拷贝ExifInterface
     * @param srcFD
     * @return
     */
    public ExifModifier copyFrom(FileDescriptor srcFD) {
        this.srcPath = null;
        this.srcFD = srcFD;
        this.srcExif = null;
        return this;
    }

    /**
     * 从另一个ExifInterface中拷贝
     * @param exif
     * @return
     */
    public ExifModifier copyFrom(ExifInterface exif) {
        this.srcPath = null;
        this.srcFD = null;
        this.srcExif = exif;
        return this;
    }

    /**
     * 设置宽
     * @param width
     * @return
     */
    public ExifModifier setWidth(int width) {
        keyMap.put(android.media.ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
        return this;
    }

    /**
     * 设置长
     * @param length
     * @return
     */
    public ExifModifier setLength(int length) {
        keyMap.put(android.media.ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(length));
        return this;
    }

    /**
     * 设置方向
     * @param orientation
     * @return
     */
    public ExifModifier setOrientation(int orientation) {
        keyMap.put(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        return this;
    }

    /**
     * 设置Exif属性
     * @param key
     * @param value
     * @return
     */
    public ExifModifier setExifAttribute(String key, String value) {
        // A null value is ignored, leaving any earlier value for that key in place.
        if (value != null) {
            keyMap.put(key, value);
        }
        return this;
    }

    public void save() {
        ExifInterface exif;
        try {
            // The descriptor is used only on API 24 or later; below that dstPath is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && dstFD != null) {
                exif = new ExifInterface(dstFD);
            } else {
                exif = new ExifInterface(dstPath);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return;
        }

        try {
            ExifInterface srcInterface = null;
            // Source priority is an explicit ExifInterface, then a descriptor on API 24 or later,
            // then a path; with none set, nothing is copied.
            if (srcExif != null) {
                srcInterface = srcExif;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && srcFD != null) {
                srcInterface = new ExifInterface(srcFD);
            } else if (srcPath != null) {
                srcInterface = new ExifInterface(srcPath);
            }

            if (srcInterface != null) {
                // 通过反射遍历所有TAG_常量，拷贝源文件中的属性
                for (Field f : srcInterface.getClass().getFields()) {
                    if (f.getName().startsWith("TAG_") && !"TAG_XMP".equals(f.getName()) ) {
                        String constVal = f.get(srcInterface).toString();
                        String attribute = srcInterface.getAttribute(constVal);
                        if (attribute != null && attribute.length() > 0) {
                            exif.setAttribute(constVal, attribute);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Queued values are applied after copying, so they override the source, e.g. a width
        // copied from the source is replaced by the value given to setWidth.
        for (Map.Entry<String, String> entry : keyMap.entrySet()) {
            exif.setAttribute(entry.getKey(), entry.getValue());
        }

        try {
            // saveAttributes writes the changes to the destination; an error is only printed.
            exif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
