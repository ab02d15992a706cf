package com.sankuai.xm.ui.util;

import com.sankuai.xm.base.util.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The chat kit's file helpers: a size as the rows show it, and a text written to a file.
 */
public class FileUtils {

    public static String formatFileSize(long size) {
        return FileUtils2.formatFileSize(size);
    }

    /** Writes the text to the file (UTF-8), after what it holds when append; false when it cannot. */
    public static boolean writeFile(File file, String text, boolean append) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8")) {
            writer.write(text);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The app's cache folder on external storage, or its internal one when there is none. */
    public static String getExternalCacheAbsolutePath(android.content.Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }
}
