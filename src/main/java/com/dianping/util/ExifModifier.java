/*
 * Writes EXIF metadata into the image at dstPath. The setters only queue tag/value pairs in keyMap
 * and return this for chaining. save() does all the work: it optionally copies every non-empty tag
 * from the source image, then applies the queued pairs so they win over copied values, then writes
 * the file.
 */
package com.dianping.util;

import android.media.ExifInterface;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ExifModifier {
    private String srcPath;
    private HashMap<String, String> keyMap = new HashMap<>();
    private final String dstPath;

    public ExifModifier(String dstPath) {
        this.dstPath = dstPath;
    }

    public ExifModifier copyFrom(String srcPath) {
        this.srcPath = srcPath;
        return this;
    }


    /**
     * If the destination cannot be opened, nothing is written. A failure while copying is printed
     * but does not stop the queued overrides from being applied and saved.
     */
    public void save() {
        ExifInterface dstExif;
        try {
            dstExif = new ExifInterface(dstPath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            if (srcPath != null) {
                ExifInterface srcExif = new ExifInterface(srcPath);
                // Tag keys are found by reflection: each public field of ExifInterface whose name
                // starts with TAG_ holds a key string.
                for (Field f : srcExif.getClass().getFields()) {
                    if (f.getName().startsWith("TAG_")) {
                        String key = f.get(srcExif).toString();
                        String value = srcExif.getAttribute(key);
                        // Absent or empty source values are skipped, so the destination keeps
                        // whatever it already had for that tag.
                        if (value != null && value.length() > 0) {
                            dstExif.setAttribute(key, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the copy, so a queued value replaces one copied from the source.
        for (Map.Entry<String, String> entry : keyMap.entrySet()) {
            dstExif.setAttribute(entry.getKey(), entry.getValue());
        }

        try {
            dstExif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null value is ignored, and a repeated key replaces the earlier value.
     */
    public ExifModifier setExifAttribute(String key, String value) {
        if (value != null) {
            keyMap.put(key, value);
        }
        return this;
    }

    public ExifModifier setLength(int length) {
        keyMap.put(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(length));
        return this;
    }

    public ExifModifier setOrientation(int orientation) {
        keyMap.put(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        return this;
    }


    public ExifModifier setWidth(int width) {
        keyMap.put(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
        return this;
    }
}
