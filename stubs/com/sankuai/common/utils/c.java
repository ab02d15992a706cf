package com.sankuai.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Stand-in for the maker's common-utils file helper under its short name (not served): writes text
 * to a file.
 */
public class c {

    /** Writes the text (UTF-8) to the file, after what it holds when append is set; false on failure. */
    public static boolean a(File file, String text, boolean append) {
        if (file == null || text == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8")) {
            out.write(text);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
