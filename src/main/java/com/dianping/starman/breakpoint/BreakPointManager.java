/*
 * Persists BreakPointModel records in a DiskLruCache under the app cache directory in
 * "starman_v1". Each entry holds one string value keyed by the model id, and the cache is opened
 * with a 50 MiB size limit. The singleton opens the cache once, on the first instance(context). If
 * that fails, isOpen stays false, update and remove do nothing, and get returns null. Models are
 * turned to and from strings by BreakPointUtil.
 */
package com.dianping.starman.breakpoint;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.starman.action.BreakPointCacheAction;
import com.dianping.starman.disklrucache.DiskLruCache;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class BreakPointManager implements BreakPointCacheAction {
    static {
        b.a("c5af8e66ea8621f9a3281c4b35990bc7");
    }

    private DiskLruCache diskLruCache;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, which fits in an int.
     */
    private static final int MAXSIZE = 50 * 1024 * 1024;
    private static final String STARMAN_NAME = "starman";
    /**
     * Each entry has a single value, so index 0 is the only stream used by update and get.
     */
    private static final int VALUE_COUNT = 1;
    private static final String VERSION_PATH = "_v1";
    private static final int VERSION = 1;
    private boolean isOpen = false;
    private static volatile BreakPointManager instance;

    private void init(Context context) {
        File cacheFile = new File(context.getCacheDir(), STARMAN_NAME + VERSION_PATH);
        try {
            diskLruCache = DiskLruCache.open(cacheFile, VERSION, VALUE_COUNT, MAXSIZE);
            isOpen = true;
        } catch (IOException e) {
            e.printStackTrace();
            isOpen = false;
        }
    }

    private BreakPointManager() {

    }

    /**
     * init runs before the volatile field is assigned, so no thread sees a manager whose cache has
     * not yet been opened (or failed to open). The context is used only on the first call and
     * ignored afterwards.
     */
    public static BreakPointManager instance(Context context) {
        if (instance == null) {
            synchronized (BreakPointManager.class) {
                if (instance == null) {
                    BreakPointManager manager = new BreakPointManager();
                    manager.init(context);
                    instance = manager;
                }
            }
        }
        return instance;
    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void update(BreakPointModel breakPointModel) {
        if (!isOpen) {
            return;
        }
        String key = String.valueOf(breakPointModel.getId());
        String value = BreakPointUtil.buildBreakPointModelByObject(breakPointModel);

        DiskLruCache.Editor editor = null;
        OutputStream outputStream = null;
        try {
            editor = diskLruCache.edit(key);
            if (editor == null) {
                return;
            }
            outputStream = editor.newOutputStream(0);
            outputStream.write(value.getBytes());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public BreakPointModel get(String breakPointId) {
        if (!isOpen) {
            return null;
        }

        BreakPointModel cacheModel = null;
        String key = String.valueOf(breakPointId);
        DiskLruCache.Snapshot snapShot = null;
        try {
            snapShot = diskLruCache.get(key);
            String json = null;
            if (snapShot != null) {
                json = snapShot.getString(0);
            }
            if (!TextUtils.isEmpty(json)) {
                cacheModel = BreakPointUtil.parseBreakPointModelByString(json);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapShot != null) {
                try {
                    snapShot.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return cacheModel;
    }

    @Override
    public void remove(String id) {
        if (isOpen) {
            try {
                diskLruCache.remove(id);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
