/*
 * Persists one object per file name under the platform storage directory using Java serialization,
 * and reads it back. saveObject writes the object into a file named by the caller, and loadObject
 * deserializes the file with that same name. The two share no state apart from the directory
 * returned by PlatformHelperWrapper. A caller must save under a name before loading it, or
 * loadObject returns null.
 */
package com.sankuai.xm.base.util;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStorage {
    static {
        PaladinResources.register("760f85463edc615eb65660ceff1e4be3");
    }

    public static boolean saveObject(Object object, String name) {
        // A null object or an empty or null name is a caller error and throws, rather than
        // returning false.
        if (object == null || TextHelper.isEmpty(name)) {
            throw new NullPointerException("object or name is null/empty");
        }
        boolean saved;
        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Creates or truncates the file, so an earlier object saved under the same name is
            // replaced even if the write below fails.
            fileOutputStream = new FileOutputStream(new File(PlatformHelperWrapper.getInstance().getStorageDir(), name));
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(object);
            saved = true;
            try {
                // Closing the object stream also closes the file stream it wraps, so only one
                // close is needed on success.
                objectOutputStream.close();
            } catch (IOException e) {
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            saved = false;
            // If ObjectOutputStream construction failed, only the file stream exists, so it is
            // closed instead. An unserializable object ends here as well, because
            // NotSerializableException is an IOException, and the method returns false.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e3) {
                }
            } else if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e5) {
                }
            }
        } catch (Throwable th) {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e4) {
                }
            } else if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e6) {
                }
            }
            // Errors that are not IOExceptions are rethrown after the streams are closed, so
            // callers see them instead of a false result.
            throw th;
        }
        return saved;
    }

    public static <T> T loadObject(String name) {
        T obj = null;
        File file = new File(PlatformHelperWrapper.getInstance().getStorageDir(), name);
        if (file.exists()) {
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(new FileInputStream(file));
                // The cast is unchecked, so a stored object of another type only fails at the
                // caller's assignment, not here.
                obj = (T) ois.readObject();
                try {
                    ois.close();
                    return obj;
                } catch (IOException e) {
                    return obj;
                }
            } catch (Exception e2) {
                // Any read or deserialization failure, including a missing class, is logged and
                // reported as null, the same result as a missing file.
                e2.printStackTrace();
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e3) {
                    }
                }
                return null;
            } catch (Throwable th) {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e4) {
                    }
                }
                throw th;
            }
        }
        return null;
    }
}
