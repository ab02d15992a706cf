package com.meituan.android.common.moon.function.upload;

import com.meituan.android.common.fileuploader.PickupUploadCallback;
import com.meituan.android.common.fileuploader.PickupUploader;

import java.net.URL;

/**
 * Uploads a file for a report through the file uploader (signed url) and hands back the address
 * it can be fetched from.
 */
public final class ReportFile {

    private ReportFile() {
    }

    public interface CallBack {
        void onSuccess(String url);

        void onFailed(String reason);
    }

    public static void reportFile(String filePath, final CallBack callBack) {
        PickupUploader.init();
        PickupUploader.fileUpload(filePath, new PickupUploadCallback() {
            @Override
            public void onSuccess(URL url) {
                callBack.onSuccess(String.valueOf(url));
            }

            @Override
            public void onFailed(Exception e) {
                callBack.onFailed(String.valueOf(e));
            }
        });
    }
}
