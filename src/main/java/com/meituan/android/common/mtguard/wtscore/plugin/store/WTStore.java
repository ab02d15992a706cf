package com.meituan.android.common.mtguard.wtscore.plugin.store;

import android.content.Context;
import android.util.Base64;

import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.mtguard.NBridge;
import com.meituan.android.common.mtguard.wtscore.plugin.encryption.WTCrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The guard's enciphered file store: each entry is a file named after the app id and the entry's
 * name, under the app's files folder, holding the data enciphered by WTCrypt. Without the guard's
 * cipher nothing can be enciphered, so nothing is saved and nothing loads.
 */
public class WTStore {

    public static boolean save(String dst, byte[] data, String appId) {
        File file = file(dst, appId);
        byte[] cipher = WTCrypt.crypt(data, "AES", WTCrypt.MODE.ENC);
        if (file == null || cipher == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(cipher);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static byte[] load(String src, String appId) {
        File file = file(src, appId);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] cipher = new byte[(int) file.length()];
            int read = 0;
            while (read < cipher.length) {
                int n = in.read(cipher, read, cipher.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return WTCrypt.crypt(cipher, "AES", WTCrypt.MODE.DEC);
        } catch (Exception e) {
            return null;
        }
    }

    private static File file(String name, String appId) {
        Context context = MTGuard.getAdapter() == null ? null : NBridge.getAppContext();
        if (context == null || name == null || appId == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "mtg_store");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String entry = Base64.encodeToString((appId + "/" + name).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        return new File(dir, entry);
    }
}
