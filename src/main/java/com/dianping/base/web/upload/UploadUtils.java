/*
 * Builds a multipart/form-data POST body as a chain of streams and sends it through the app's mapi
 * service with execSync, returning the response it gives back. The body has two parts under one
 * random boundary. The first is the photo stream as a JPEG file part. The second holds the
 * non-empty form values, encoded by MApiFormInputStream as another file part. The closing boundary
 * line ends the body.
 */
package com.dianping.base.web.upload;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.util.ChainInputStream;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Sends a photo to a mapi upload address: one multipart request carrying the JPEG ("UploadFile2")
 * and the form values ("be_data"); the server's answer comes back when it arrives.
 */
public class UploadUtils {
    private static final String CRLF = "\r\n";
    private static final UploadUtils INSTANCE = new UploadUtils();

    public static UploadUtils instance() {
        return INSTANCE;
    }

    public MApiResponse doUploadPhoto(String url, Map<String, String> params, InputStream photo) {
        // The boundary is a UUID with its dashes removed, which makes a match inside the JPEG
        // bytes unlikely; the header and every delimiter below must use this same value.
        String boundary = "----------ANDRIOD_" + UUID.randomUUID().toString().replace("-", "");
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Content-Type", "multipart/form-data; boundary=" + boundary));
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        // Null and empty values are dropped, so params {a=1, b=""} send only a=1.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 0) {
                form.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        // Order matters here. Each part header ends with a blank line (two CRLFs) before its data.
        // The CRLF in front of the next delimiter ends the previous part's data. The delimiter
        // with a trailing "--" closes the body.
        InputStream body = new ChainInputStream(
                new StringInputStream("--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"UploadFile2\"; filename=\"app_upload.jpg\"" + CRLF
                        + "Content-Type: image/jpeg" + CRLF + CRLF),
                photo,
                new StringInputStream(CRLF + "--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"be_data\"; filename=\"be_data\"" + CRLF
                        + "Content-Type: application/octet-stream" + CRLF + CRLF),
                new MApiFormInputStream(form),
                new StringInputStream(CRLF + "--" + boundary + "--" + CRLF));
        MApiService mapi = (MApiService) MerBaseApplication.instance().getService("mapi");
        // Caching is disabled for the request, so no cached answer is used for an upload.
        return mapi.execSync(new BasicMApiRequest(url, "POST", body, CacheType.DISABLED, false, headers));
    }
}
