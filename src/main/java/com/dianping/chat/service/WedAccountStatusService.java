package com.dianping.chat.service;

import android.content.Context;

import com.dianping.app.DPApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * What the wedding merchant's chat keeps for the signed-in account between visits (the chat
 * list): a small store of values by key, kept in the app's files, one folder per account.
 */
public class WedAccountStatusService {

    public final Storage storage;

    public WedAccountStatusService(Context context) {
        int account = DPApplication.instance().accountService().id();
        storage = new Storage(new File(context.getFilesDir(), "wedmer/" + account));
    }

    public static class Storage {
        private final File dir;

        Storage(File dir) {
            this.dir = dir;
        }

        /** The value kept under the key, or the default when there is none or it can't be read. */
        public synchronized Object get(String key, Object defaultValue) {
            File file = new File(dir, key);
            if (!file.exists()) {
                return defaultValue;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return in.readObject();
            } catch (Exception e) {
                return defaultValue;
            }
        }

        /** Keeps the value (it must be serializable); null removes the key. */
        public synchronized void put(String key, Object value) {
            File file = new File(dir, key);
            if (value == null) {
                file.delete();
                return;
            }
            dir.mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(value);
            } catch (Exception e) {
                file.delete();
            }
        }
    }
}
