/*
 * Keeps a downloaded main.js under the app's files directory current. updateCoreJs compares the
 * expected MD5 with the one last saved in shared preferences and, only if they differ, downloads
 * asynchronously with OkHttp into a temporary file, checks that file's 16-character MD5 prefix
 * against the expected value, renames it to main.js and only then saves the new MD5. A failed
 * download, mismatch or rename leaves the saved MD5 unchanged, so a later call with the same MD5
 * tries again.
 */
package com.dianping.picasso.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianping.util.FileUtils;
import com.dianping.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PicassoCoreJSManager {
    public static final String JS_PATH = "picassoJs" + File.separator;
    Request request;
    OkHttpClient mOkHttpClient = new OkHttpClient();
    private static PicassoCoreJSManager instance;
    private static final String PRE_TAG = "picassoJs";
    public static final String MAIN_FILE = "main.js";
    private static final String TEM_MAIN_FILE = "tem_main.js";
    private static final String PRE_MD5_KEY = "mainJsMd5";

    Context mContext;
    SharedPreferences preferences;

    /**
     * Static, yet set by the constructor, so they hold values only once an instance exists.
     */
    private static String fileDir;
    private static String jsfile;

    private PicassoCoreJSManager(Context context) {
        mContext = context;
        preferences = mContext.getSharedPreferences(PRE_TAG, Context.MODE_PRIVATE);
        fileDir = mContext.getFilesDir() + File.separator;
        jsfile = fileDir + JS_PATH;
    }

    /**
     * The first caller's context is kept; contexts passed to later calls are ignored.
     */
    public static PicassoCoreJSManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PicassoCoreJSManager.class) {
                if (instance == null) {
                    instance = new PicassoCoreJSManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the first 16 characters of the file's MD5, or null when md5sum gives nothing; the
     * expected md5 must be in that 16-character form for equalsIgnoreCase to match.
     */
    public String getJSMd5(String path) {
        String jsmd5 = FileUtils.md5sum(path);
        if (TextUtils.isEmpty(jsmd5)) {
            return null;
        }
        return jsmd5.substring(0, 16);
    }

    public void updateCoreJs(String url, final String md5) {
        String oldJSMd5 = preferences.getString(PRE_MD5_KEY, null);
        // Nothing is fetched for an empty md5 or one matching the stored value, compared
        // case-insensitively.
        if (TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(oldJSMd5)) {
            return;
        }
        request = new Request.Builder()
                .url(url)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            // Failure is ignored; the stored MD5 is untouched, so the same update is attempted
            // again next call.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                try {
                    File file = new File(jsfile);
                    // mkdir creates only the last directory, relying on the files directory
                    // already existing.
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    //创建一份临时文件src
                    String mainSrc = jsfile + TEM_MAIN_FILE;
                    is = response.body().byteStream();
                    File temp_main_file = new File(mainSrc);
                    fos = new FileOutputStream(temp_main_file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    // Flushed before hashing so the checksum covers every downloaded byte.
                    fos.flush();
                    Log.d(getClass().getName(), "文件下载成功" + md5);
                    String src = getJSMd5(mainSrc);
                    if (md5.equalsIgnoreCase(src)) {
                        // main.js is replaced only after the checksum matches; on a failed rename
                        // the previous file stays.
                        boolean bool = temp_main_file.renameTo(new File(jsfile, MAIN_FILE));
                        if (bool) {
                            // The MD5 is saved only after a successful rename, so preferences
                            // never name a file that was not installed.
                            preferences.edit().putString(PRE_MD5_KEY, md5).apply();
                            Log.d(getClass().getName(), "文件更新成功" + md5);
                        } else {
                            Log.d(getClass().getName(), "文件重命名失败" + md5);
                        }
                    } else {
                        Log.d(getClass().getName(), "文件校验失败" + md5);
                    }

                    // After a successful rename the temporary path no longer exists, so this only
                    // removes a rejected or unrenamed download.
                    temp_main_file.delete();
                } catch (Exception e) {
                    Log.d(getClass().getName(), "文件下载失败" + md5);
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }
}
