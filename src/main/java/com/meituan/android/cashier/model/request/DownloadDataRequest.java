/*
 * Downloads a file from a full URL, saves it with DownloadDataUtils and unzips it next to the
 * saved file. execute builds its own Apache HttpClient and passes this object as the response
 * handler, so handleResponse runs on the response and its Boolean becomes the result.
 */
package com.meituan.android.cashier.model.request;

import android.content.Context;

import com.meituan.android.cashier.base.utils.DownloadDataUtils;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadDataRequest extends BaseBusinessRequest<Boolean> {
    private static final String DEST_DATA_DIR = "/com.camera.data1";
    private String downloadURL;
    private Context context;

    public DownloadDataRequest(Context context, String URL) {
        this.context = context;
        this.downloadURL = URL;
    }

    @Override
    public String createPath() {
        return null;
    }

    @Override
    public String createUrl() {
        return this.downloadURL;
    }

    @Override
    public Boolean handleResponse(HttpResponse response) throws IOException {

        InputStream ins = response.getEntity().getContent();
        String filePath = DownloadDataUtils.saveFile(context, ins);
        // If saveFile returns null the result is false and nothing is unzipped; otherwise the
        // target is the saved file's parent plus /com.camera.data1, so /a/b/x.zip unzips into
        // /a/b/com.camera.data1.
        if (filePath != null) {
            // 下载完成并保存后的，文件夹
            String destDir = new File(filePath).getParent() + DownloadDataRequest.DEST_DATA_DIR;
            // 解压到目标文件夹
            DownloadDataUtils.unzip(filePath, destDir);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Boolean execute() throws Exception {
        HttpUriRequest request = this.createHttpUriRequest();
        org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
        try {
            return httpClient.execute(request, this);
        } finally {
            // Shutting down in finally releases the client's connections after both a normal
            // result and an exception.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
