/*
 * Writes EXIF attributes into an existing image file. The setters only record tag values in a map.
 * save opens the target's EXIF, copies each non-empty TAG_* attribute from a source if one is set,
 * then applies the recorded values, so values set here override copied ones. If the target's EXIF
 * cannot be opened, save returns without changes; errors while copying or saving are printed and
 * otherwise ignored.
 */
package com.dianping.imagemanager.utils;

import android.media.ExifInterface;
import android.os.Build;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ExifWriter {
    static {
        com.meituan.android.paladin.b.a("b25d2876ed01b2da5411384d48e4322f");
    }

    /**
     * Keyed by EXIF tag name; setting the same tag again replaces the earlier value.
     */
    private HashMap<String, String> attributes = new HashMap<>();
    private String sourcePath;
    private FileDescriptor sourceFileDescriptor;
    private ExifInterface sourceExif;
    private String filePath;
    private FileDescriptor targetFileDescriptor;

    public ExifWriter(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Clears the path and descriptor sources so this ExifInterface is the only one left; in save a
     * non-null sourceExif is checked first anyway.
     */
    public ExifWriter setSourceExif(ExifInterface sourceExif) {
        this.sourcePath = null;
        this.sourceFileDescriptor = null;
        this.sourceExif = sourceExif;
        return this;
    }

    public ExifWriter setImageWidth(int width) {
        attributes.put(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
        return this;
    }

    public ExifWriter setImageLength(int length) {
        attributes.put(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(length));
        return this;
    }

    public ExifWriter setOrientation(int orientation) {
        attributes.put(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        return this;
    }

    /**
     * A null value is skipped, which leaves any earlier value for that field in place.
     */
    public ExifWriter setAttribute(String field, String value) {
        if (value != null) {
            attributes.put(field, value);
        }
        return this;
    }

    public void save() {
        ExifInterface targetFileExif;

        try {
            // The target descriptor is used only on API 24 or later and only when set; otherwise
            // the file path is opened.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && targetFileDescriptor != null) {
                targetFileExif = new ExifInterface(targetFileDescriptor);
            } else {
                targetFileExif = new ExifInterface(filePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        try {
            ExifInterface srcExif = null ;
            if (sourceExif != null) {
                srcExif = sourceExif;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && sourceFileDescriptor != null) {
                srcExif = new ExifInterface(sourceFileDescriptor);
            } else if(sourcePath != null){
                srcExif = new ExifInterface(sourcePath);
            }
            if(srcExif != null) {
                // Copy every TAG_* attribute except XMP from the source
                Field[] fields = srcExif.getClass().getFields();
                for(Field field: fields){
                    if(field.getName().startsWith("TAG_") && !"TAG_XMP".equals(field.getName())){
                        // Each matching field is a public String constant of ExifInterface, so
                        // reading it gives the attribute name to copy.
                        String attr = field.get(srcExif).toString();
                        String value = srcExif.getAttribute(attr);
                        // Missing or empty source values are skipped so they never blank a tag the
                        // target already has.
                        if(value != null && value.length() > 0){
                            targetFileExif.setAttribute(attr, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Applied after the copy, so a tag set through the setters wins over the same tag from the
        // source.
        for (Map.Entry<String, String> item : attributes.entrySet()) {
            targetFileExif.setAttribute(item.getKey(), item.getValue());
        }
        try {
            // Nothing reaches the file until this call; a failure here is printed and save still
            // returns normally.
            targetFileExif.saveAttributes();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

}
