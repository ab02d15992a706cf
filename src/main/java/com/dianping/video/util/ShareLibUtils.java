/*
 * Copies every file whose name contains ".so" from a source directory tree into the app's private
 * "libs" directory, recreating subdirectories on the way. Copying is depth-first and stops at the
 * first failed file or subdirectory, returning false; files copied before that failure remain in
 * place.
 */
package com.dianping.video.util;

import android.content.Context;

import com.meituan.android.paladin.b;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareLibUtils {
    private static final String TAG = "ShareLibUtils";

    static {
        b.a("c1e725b7b55e1769d2c53133b089f757");
    }

    public boolean loadSoFile(Context context, String seddionLibSoPath) {
        // Context.getDir returns a private directory under the app's data folder and creates it if
        // it is missing.
        String soPath = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
        return this.copy(seddionLibSoPath, soPath);
    }

    private boolean copy(String source,String target){
        File sourcefile = new File(source);
        if(!sourcefile.exists()){
            return false;
        }
        File[] flag = sourcefile.listFiles();
        File targetfile = new File(target);
        if(!targetfile.exists()){
            // Creates the target directory and any missing parents before files are written into
            // it.
            targetfile.mkdirs();
        }

        for(int i=0;i<flag.length;i++){
            if(flag[i].isDirectory()){
                // Recurses with a mirrored target path, and any failure deeper in the tree ends
                // the whole copy.
                if (!copy(flag[i].getPath()+"/",target+File.separator+flag[i].getName()+"/")) {
                    return false;
                }
            }else{
                // Matching is by substring, so a name such as "libx.so.1" is copied too. Files
                // that do not match are skipped silently.
                if (flag[i].getName().contains(".so")){
                    if (!copySdcardFile(flag[i].getPath(),target+File.separator+flag[i].getName())) {
                        return false;
                    }
                }

            }
        }
        return true;
    }

    /**
     * Reads the whole source into memory and writes it in a single call, replacing any existing
     * target file. Any exception makes it return false. Each stream is closed in its own try, so a
     * failed close does not stop the others from closing.
     */
    private boolean copySdcardFile(String fromFile, String toFile)
    {

        FileInputStream fosfrom = null;
        FileOutputStream fosto = null;

        boolean success = false;
        ByteArrayOutputStream baos = null;

        try
        {
            fosfrom = new FileInputStream(fromFile);
            fosto = new FileOutputStream(toFile);


            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int length;
            while((length = fosfrom.read(buffer)) != -1) {
                baos.write(buffer,0,length);
            }
            fosto.write(baos.toByteArray());
            success = true;

        }
        catch(Exception ex)
        {
            success = false;
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (fosto != null) {
                    fosto.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (fosfrom != null) {
                    fosfrom.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return success;
    }
}
