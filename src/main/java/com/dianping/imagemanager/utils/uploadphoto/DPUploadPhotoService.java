/*
 * Uploads one image file synchronously as a multipart form POST and returns the "PicKey" string
 * from the response. The request body is streamed, not built in memory. It chains, in order, the
 * first part header, the file bytes, a second part holding a form-encoded random call id, and the
 * closing boundary. Any empty path, unopenable file, missing result or empty key ends in a null
 * return.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.util.ChainInputStream;
import com.dianping.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class DPUploadPhotoService extends UploadPhotoService {

    private static final String TAG = "DPUploadPhotoService";

    /**
     * The instance is created once, when this holder class is first loaded.
     */
    private static class DPUploadPhotoServiceInner {
        public static DPUploadPhotoService INSTANCE = new DPUploadPhotoService();
    }

    private DPUploadPhotoService() {
    }

    public static DPUploadPhotoService getInstance() {
        return DPUploadPhotoServiceInner.INSTANCE;
    }

    /**
     * upload image to the server as multipart form data, returns the picture key or null
     */
    @Override
    public String upload(String filePath, String photoType) {
        String photoKey = null;
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "upload error. param(s) empty");
        } else {
            String url = "http://m.api.example/photo/addphoto.bin";
            InputStream filePathInputStream = null;
            try {
                filePathInputStream = new FileInputStream(new File(filePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // If the file cannot be opened, nothing is sent and null is returned.
            if (filePathInputStream == null) {
                Log.e(TAG, "upload error. can't create fileinputstream from path=" + filePath);
            } else {
                // The boundary ends with a random long seeded from the current time, and the same
                // string is used in the Content-Type header and in every delimiter.
                Random random = new Random(System.currentTimeMillis());
                String boundary = "----------ANDRIOD_" + Long.toString(random.nextLong());
                List<NameValuePair> headerList = new ArrayList<NameValuePair>();
                headerList.add(new BasicNameValuePair("connection", "keep-alive"));
                headerList.add(new BasicNameValuePair("Charsert", "UTF-8"));
                headerList.add(new BasicNameValuePair("Content-Type", "multipart/form-data; boundary=" + boundary));
                StringBuilder sb1 = new StringBuilder();
                sb1.append("--").append(boundary).append("\r\n");
                // The part filename comes from photoType, e.g. "avatar" gives "avatar.jpg" and
                // null gives "unknown.jpg".
                sb1.append("Content-Disposition: form-data; name=\"UploadFile2\"; filename=\"" + (photoType == null ? "unknown" : photoType) + ".jpg\"").append("\r\n");
                sb1.append("Content-Type: image/jpeg\r\n");
                sb1.append("\r\n");
                InputStream header1Stream = new StringInputStream(sb1.toString());
                StringBuilder sb2 = new StringBuilder();
                // This leading CRLF ends the file bytes that come before it in the chained stream.
                sb2.append("\r\n");
                sb2.append("--").append(boundary).append("\r\n");
                sb2.append("Content-Disposition: form-data; name=\"be_data\"; filename=\"be_data\"").append("\r\n");
                sb2.append("Content-Type: application/octet-stream\r\n");
                sb2.append("Content-Transfer-Encoding: binary\r\n");
                sb2.append("\r\n");
                InputStream header2Stream = new StringInputStream(sb2.toString());
                ArrayList<NameValuePair> captureFileList = new ArrayList<NameValuePair>();
                // Each upload carries a fresh UUID as "callid", form-encoded inside the be_data
                // part.
                captureFileList.add(new BasicNameValuePair("callid", UUID.randomUUID().toString()));
                InputStream beDataStream = new MApiFormInputStream(captureFileList);
                StringBuilder sb = new StringBuilder();
                sb.append("\r\n");
                // The closing delimiter has a trailing "--", which marks the end of the multipart
                // body.
                sb.append("--").append(boundary).append("--").append("\r\n");
                InputStream footerStream = new StringInputStream(sb.toString());
                // The streams are read in exactly this order, so reordering them would produce a
                // malformed body.
                ChainInputStream chainInputStream = new ChainInputStream(header1Stream, filePathInputStream, header2Stream, beDataStream, footerStream);
                BasicMApiRequest uploadRequest = new BasicMApiRequest(url, "POST", chainInputStream, CacheType.DISABLED, false, headerList);
                MApiResponse response = mapiService.execSync(uploadRequest);
                try {
                    // The stream is closed only after execSync returns, because the synchronous
                    // call reads the body before that.
                    chainInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (response != null && (response.error() == null || response.message() == null)) {
                    if (response.result() != null) {
                        DPObject dpObject = (DPObject) response.result();
                        photoKey = dpObject.getString("PicKey");
                    }
                }
                // An empty key is normalized to null, so callers only need a null check.
                if (TextUtils.isEmpty(photoKey)) {
                    photoKey = null;
                }
            }
        }
        return photoKey;
    }
}
