/*
 * Downloads a package file and, when it is a native library, can make it loadable and load it,
 * reporting each stage to a SoLoadListener. download builds a MegaTask from a PkgFileInfo, stores
 * it in the task field and starts it. The completion callback then either adds the download
 * directory to this class's loader through LibPathInjector and loads by name through loadLibrary,
 * or loads the file by path through loadPath. Step 2 marks download events and step 3 marks
 * loading events; getInstance creates the single instance lazily.
 */
package com.dianping.dploader;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.mega.core.Mega;
import com.dianping.mega.core.MegaTask;
import com.dianping.mega.listener.DownloadListener2;
import com.dianping.model.PkgFileInfo;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;

public class SoLoader2 {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile SoLoader2 instance;
    /**
     * Holds the most recently started download; each download call overwrites it, and the
     * callbacks detach their listener through it.
     */
    private MegaTask task;
    private Gson gson;

    static {
        com.meituan.android.paladin.b.a("");
    }

    private SoLoader2() {
        gson = new Gson();
    }

    public static SoLoader2 getInstance() {
        // The outer check skips locking once the instance exists; the inner one, under the lock,
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (SoLoader2.class) {
                if (instance == null) {
                    instance = new SoLoader2();
                }
            }
        }
        return instance;
    }

    /**
     * System.loadLibrary takes the short name and adds prefix and suffix itself, so "libfoo" is
     * stripped to "foo" first. Success reports step 3 with the name as given and returns true; a
     * SecurityException or UnsatisfiedLinkError is reported as a step 3 failure and returns false.
     */
    public boolean loadLibrary(String soName, SoLoadListener listener) {
        if (TextUtils.isEmpty(soName)) {
            if (listener != null) {
                listener.onFailure(3, "empty soName");
            }
            return false;
        }
        try {
            System.loadLibrary(com.meituan.android.paladin.b.b(stripLibPrefix(soName)));
            if (listener != null) {
                listener.onSuccess(3, soName);
            }
            return true;
        } catch (SecurityException e) {
            if (listener != null) {
                listener.onFailure(3, e.getMessage());
            }
        } catch (UnsatisfiedLinkError e) {
            if (listener != null) {
                listener.onFailure(3, e.getMessage());
            }
        }
        return false;
    }

    /**
     * System.load needs a full file path; outcomes are reported as in loadLibrary.
     */
    public boolean loadPath(String soPath, SoLoadListener listener) {
        if (TextUtils.isEmpty(soPath)) {
            if (listener != null) {
                listener.onFailure(3, "empty soPath");
            }
            return false;
        }
        try {
            System.load(com.meituan.android.paladin.b.b(soPath));
            if (listener != null) {
                listener.onSuccess(3, soPath);
            }
            return true;
        } catch (SecurityException e) {
            if (listener != null) {
                listener.onFailure(3, e.getMessage());
            }
        } catch (UnsatisfiedLinkError e) {
            if (listener != null) {
                listener.onFailure(3, e.getMessage());
            }
        }
        return false;
    }

    public void download(@NonNull final PkgFileInfo info, final SoLoadListener listener) {
        // Mega.appContext is set by Mega.init, so without it nothing is downloaded and a step 2
        // failure is reported.
        if (Mega.appContext == null) {
            if (listener != null) {
                listener.onFailure(2, "onDownloadFail: Mega not init, Please call Mega.init() first !");
            }
            return;
        }
        // The file name falls back to fileKey when fileName is empty, and verifyMode is passed
        // through as the task flags.
        MegaTask.Builder builder = new MegaTask.Builder(info.fileDownUrl, TextUtils.isEmpty(info.fileName) ? info.fileKey : info.fileName)
                .setFlags(info.verifyMode)
                .setReady(info.mustWifi);
        // verifyMode is a bit set: 0x1 turns on checksum checking against fileHash and 0x10 turns
        // on unzipping, so 0x11 does both and 0x10 only unzips.
        if ((info.verifyMode & 1) != 0) {
            builder.setChecksum(info.fileHash);
        }
        if ((info.verifyMode & 0x10) != 0) {
            builder.setUnzip();
        }
        if (!TextUtils.isEmpty(info.downloadDir)) {
            builder.setDir(info.downloadDir);
        }
        task = builder.build();
        task.start(new DownloadListener2() {
            @Override
            public void onStart(MegaTask t) {
                if (listener != null) {
                    listener.onInfo(2, "download start");
                }
            }

            @Override
            public void onProgress(MegaTask t, long received, long total) {
                if (listener != null) {
                    listener.onProgress(received, total);
                }
            }

            // Error, cancel and pause each report a step 2 failure with the task status code and
            // then detach the listener from the stored task.
            @Override
            public void onError(MegaTask t) {
                if (listener != null) {
                    listener.onFailure(2, "onDownloadFail: code" + t.getStatusCode());
                }
                task.detachListener();
            }

            @Override
            public void onComplete(MegaTask t) {
                if (listener != null) {
                    // The status message is the success info here; the branch without addLibPath
                    // also uses it as the file path to load.
                    listener.onSuccess(2, t.getStatusMessage());
                }
                task.detachListener();
                // file type 2 is a native library
                if (info.fileType == 2) {
                    // With addLibPath, downloadDir joins the native search path of this class's
                    // loader and the library is then loaded by name; otherwise the file is loaded
                    // directly by path.
                    if (info.addLibPath) {
                        String message = "";
                        boolean success = false;
                        try {
                            success = LibPathInjector.inject(LibPathInjector
                                            .getPathList(SoLoader2.this.getClass().getClassLoader()),
                                    info.downloadDir);
                            if (!success) {
                                message += "AddLibPath failed : " + "env not inited, please try again later.";
                            } else {
                                message += "AddLibPath failed : ";
                            }
                        } catch (NoSuchFieldException e) {
                            message += e.getMessage();
                        } catch (IllegalAccessException e) {
                            message += e.getMessage();
                        } catch (NoSuchMethodException e) {
                            message += e.getMessage();
                        } catch (InstantiationException e) {
                            message += e.getMessage();
                        } catch (InvocationTargetException e) {
                            message += e.getMessage();
                        } catch (ClassNotFoundException e) {
                            message += e.getMessage();
                        }

                        if (!success) {
                            if (listener != null) {
                                listener.onFailure(3, message);
                            }
                        } else if (info.loadSO) {
                            // Loads by fileName, or by fileKey when fileName is empty, once the
                            // directory is on the search path.
                            loadLibrary(stripLibPrefix(TextUtils.isEmpty(info.fileName) ? info.fileKey : info.fileName), listener);
                        }
                    } else if (info.loadSO) {
                        loadPath(t.getStatusMessage(), listener);
                    }
                }
            }

            @Override
            public void onCancel(MegaTask t) {
                if (listener != null) {
                    listener.onFailure(2, "onDownloadFail: code" + t.getStatusCode());
                }
                task.detachListener();
            }

            @Override
            public void onPause(MegaTask t) {
                if (listener != null) {
                    listener.onFailure(2, "onDownloadCancel: code" + t.getStatusCode());
                }
                task.detachListener();
            }
        });
    }

    /**
     * Removes a leading "lib": "libfoo" becomes "foo", "foo" stays unchanged, and "lib" alone
     * becomes "". The suffix is empty, so endsWith always holds and end is the full length; null
     * or empty input is returned as it is.
     */
    public String stripLibPrefix(String soName) {
        if (!TextUtils.isEmpty(soName)) {
            String prefix = "lib";
            String subfix = "";
            if (soName.startsWith(prefix) && soName.endsWith(subfix)) {
                int start = prefix.length();
                int end = soName.length() - subfix.length();
                return soName.substring(start, end);
            }

        }
        return soName;
    }
}
