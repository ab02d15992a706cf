/*
 * Downloads a static map image centred on one coordinate and writes it to a local file. The
 * constructor builds the request URL once, with a fixed 320*240 size and zoom 14, and run fetches
 * it into the given path. Errors are only logged and no callback is made, so callers must check
 * the file themselves.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.util.IMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LbsMapGetTask implements Runnable {
    private IMMgr mMgr = null;
    private long mUid = 0;
    private String mFilename = null;
    private String mUrl = null;

    public LbsMapGetTask(IMMgr mgr, long uid, String filename, double latitude, double longitude) {
        mMgr = mgr;
        mUid = uid;
        mFilename = filename;

        // Both the location and the marker put longitude before latitude; for example longitude
        // 116.4 and latitude 39.9 give the marker mid,,A:116.4,39.9.
        String marker = "mid,,A:"+longitude+","+latitude;
        String key = "YOUR_AMAP_KEY";
        mUrl = "http://restapi.amap.com/v3/staticmap?location="+longitude+","+latitude+"&size=320*240&zoom=14&markers="+marker+"&key="+key;
    }

    @Override
    public void run() {
        IMLog.log("LbsMapGetTask.run, url="+mUrl);
        downloadUrl(mUid, mFilename, mUrl);
    }

    /**
     * Streams the response body in 16384-byte chunks into filename, replacing any existing
     * content; the nested finally blocks close the file, the input stream and the connection in
     * reverse order of opening, even when a read or write fails.
     */
    public void downloadUrl(long uid, String filename, String link) {
        try {
            byte[]  buf = new byte[16384];

            URL url = new URL(link);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            try {
                connection.setDoInput(true);
                connection.connect();

                InputStream input = connection.getInputStream();
                try {
                    File file = new File(filename);
                    // The parent directory must already exist; otherwise creating the file throws
                    // IOException, which is only logged.
                    if ( !file.exists() ) {
                        file.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        int len = 0;
                        // read returns -1 at end of stream, so the > 0 test ends the copy there.
                        while ((len = input.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }
                    } finally {
                        fos.close();
                    }
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            IMLog.error("LbsMapGetTask.downloadUrl, exception="+e.getMessage());
        }
    }
}
