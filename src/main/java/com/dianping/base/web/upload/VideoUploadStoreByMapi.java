/*
 * Uploads a local video file to a mapi endpoint as multipart POST requests, whole or in 6 MB
 * chunks, and reports progress and results to a web page through a JsHandler. onUploadReady resets
 * the counters, picks the URL, and builds the boundary, the headers and the fixed multipart text
 * parts. It also works out the chunk count and the concurrency limit, then calls uploadReq.
 * uploadReq reads the next chunk from the shared FileInputStream and sends it, recursing until
 * every chunk is sent or maxUploadOnce requests are in flight. Each response in handle reports
 * progress and calls uploadReq again to refill that window. All this state lives on the instance,
 * and starting a new upload resets it.
 */
package com.dianping.base.web.upload;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaApplication;
import com.dianping.base.web.utils.WebViewUploadVideoStore;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.networklog.Logan;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.util.ChainInputStream;
import com.dianping.util.Log;
import com.dianping.video.model.UploadVideoData;
import com.dianping.mega.utils.Md5Tool;
import com.meituan.android.paladin.b;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadStoreByMapi implements WebViewUploadVideoStore.VideoUploadCallback {

    /**
     * Default target, used when the JS arguments carry no "url".
     */
    public static String UPLOAD_URL  = "https://mapi.example/edu/uploadvideo.bin";

    static {
        b.a("4ac9e3963f969b97f13d69f7668ceaed");
    }

    private MApiService mapiService ;
    String boundary;
    File file;
    long length;
    String uploadUrl;
    String md5;
    /**
     * Number of parts the file is split into; stays 1 unless the JS call sets "chunked".
     */
    int chunkCount = 1;
    /**
     * Count of responses received; chunkIndex - finishedCount is the number of requests still in
     * flight.
     */
    int finishedCount = 0;
    /**
     * Index of the next chunk to send, also sent as the "chunk" form field.
     */
    int chunkIndex = 0;
    /**
     * 6,291,456 bytes per chunk; also used to find where the last chunk starts.
     */
    int chunkSize = 1024 * 1024 * 6;
    /**
     * Each uploadReq reads the next chunk's bytes from this stream in sequence, so chunk n comes
     * right after chunks 0..n-1.
     */
    FileInputStream inputStream = null;
    ArrayList headers = new ArrayList();
    String CRLF = "\r\n";
    byte[] fileData =new byte[chunkSize];
    /**
     * Recomputed from the device memory class in onUploadReady and kept within 1..3.
     */
    int maxUploadOnce = 3;//一次性最多同时上传的分片数量
    private JsHandler mJsHandler;

    public VideoUploadStoreByMapi() {
        mapiService = (MApiService) NovaApplication.instance().getService("mapi");;
    }

    /**
     * Sends an "uploading"/"fail" status, then the terminal "progress":"fail" message through
     * failEndCallback, and closes the file stream.
     */
    private void jsFailCallback()
    {
        finishedCount = 0;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("progress", "uploading");
            jsonObject.put("status", "fail");
            mJsHandler.jsCallback(jsonObject);
        }catch (JSONException e){
            e.printStackTrace();
        }
        failEndCallback();
        if(inputStream != null)
        {
            try {
                inputStream.close();
            }catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Terminal failure message; also sent on its own when the video file can't be opened.
     */
    void failEndCallback() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("progress", "fail");
            mJsHandler.jsCallback(jsonObject);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }


    /**
     * Built once per upload and reused for every chunk: part1 opens the file part, part3 closes it
     * and opens the "be_data" part, and part5 is the closing boundary.
     */
    StringBuilder part1String;
    StringBuilder part3String;
    StringBuilder part5String;
    Iterator<Map.Entry<String,String>> formIterator;
    Map<String,String> formParams;

    /**
     * One callback shared by every chunk request of the upload.
     */
    FullRequestHandle<MApiRequest, MApiResponse> handle = new FullRequestHandle() {
       @Override
       public void onRequestFinish(Request request, Response response) {
           // Locks the handler object so that concurrent responses update the counter and decide
           // on completion one at a time.
           synchronized (this) {
               finishedCount++;
               DPObject dpObject = (DPObject) response.result();
               JSONObject video = new JSONObject();
               JSONObject jsonObject = new JSONObject();
               if (dpObject != null) {
                   try {
                       video.put("desc", dpObject.getString("Desc"));
                       video.put("chunks", dpObject.getInt("Chunks"));
                       video.put("videoFileName", dpObject.getString("VideoFileName"));
                       video.put("videoUnique", dpObject.getString("VideoUnique"));
                       video.put("status", dpObject.getString("Status"));
                       // When the response count reaches chunkCount, the last response's video
                       // fields go out with rate 100 and then onSuccess; the counter resets for
                       // the next upload.
                       if (finishedCount >= chunkCount) {
                           finishedCount = 0;
                           jsonObject.put("video", video);
                           jsonObject.put("rate", "100");
                           jsonObject.put("progress", "uploading");
                           mJsHandler.jsCallback(jsonObject);

                           onSuccess(video);
                       } else {
                           jsonObject.put("video", video);
                           // Example: with chunkCount 5, after 2 responses the rate is "40"
                           // (2*100/5).
                           jsonObject.put("rate", "" + finishedCount * 100 / chunkCount);
                           jsonObject.put("progress", "uploading");
                           mJsHandler.jsCallback(jsonObject);
                       }

                   } catch (JSONException e) {
                       e.printStackTrace();
                       jsFailCallback();
                   }
               }
               // Runs after every response, even one with no result, to send the next chunk; it
               // returns at once once all chunks are sent.
               uploadReq();
           }
       }

       @Override
       public void onRequestStart(Request request) {
       }

       @Override
       public void onRequestProgress(Request request, int writeByte,
                                     int totalByte) {
           // Byte-level progress only for single-request uploads; chunked uploads report per
           // finished chunk instead. The long cast keeps writeByte*100 from overflowing int; for
           // example, 3,000,000 of 6,000,000 bytes gives "50".
           if (chunkCount == 1) {
               try {
                   JSONObject jsonObject = new JSONObject();
                   jsonObject.put("rate", "" + (long) writeByte * 100 / totalByte);
                   jsonObject.put("progress", "uploading");
                   mJsHandler.jsCallback(jsonObject);
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }
       }

       @Override
        public void onRequestFailed(Request request, Response response) {
           jsFailCallback();
        }
   };




    void uploadReq() {
        // Stops when all chunks are sent or the in-flight count reaches the limit. Example: with a
        // limit of 3, chunkIndex 3 and finishedCount 0 it returns; after one response,
        // finishedCount 1 lets chunk 3 go.
        if (chunkIndex >=chunkCount || chunkIndex - finishedCount >= maxUploadOnce) {
            return;
        }

        try {
            StringInputStream str1 = new StringInputStream(part1String.toString());
            ArrayList formList = new ArrayList();
            formIterator = formParams.entrySet().iterator();
            while(formIterator.hasNext()){
                Map.Entry<String,String> entry = formIterator.next();
                // Parameters with empty values are left out of the form.
                if (!TextUtils.isEmpty(entry.getValue())) formList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            // Each chunk carries the whole-file MD5, its own index and the total count.
            formList.add(new BasicNameValuePair("videounique",md5));
            formList.add(new BasicNameValuePair("chunk", ""+chunkIndex));
            formList.add(new BasicNameValuePair("chunks",""+chunkCount));
            MApiFormInputStream str2 = new MApiFormInputStream(formList);
            // The last chunk takes the remainder. Example: a 14 MB file gives 3 chunks, and the
            // last is 14-12 = 2 MB; with one chunk this is the whole file length.
            if(chunkIndex == (chunkCount-1))
            {
                fileData = new byte[(int)(length - chunkIndex * chunkSize)];
            }else
            {
                fileData = new byte[chunkSize];
            }
            inputStream.read(fileData);
            ByteArrayInputStream str3 = new ByteArrayInputStream(fileData);

            StringInputStream str4 = new StringInputStream(part3String.toString());
            StringInputStream str5 = new StringInputStream(part5String.toString());

            // Body order: file part header, file bytes, part3 (closes the file part and opens
            // be_data), the form-encoded fields as be_data content, then the closing boundary.
            ChainInputStream input = new ChainInputStream(str1, str3, str4,str2,str5);
            BasicMApiRequest request = new BasicMApiRequest<>(uploadUrl, "POST", input, CacheType.DISABLED, false, headers);
            mapiService.exec(request, handle);
            // Advanced after exec so that the recursive call sends the following chunk.
            chunkIndex++;
            // The stream is closed once the last chunk has been read into memory.
            if(chunkIndex >= chunkCount && inputStream!=null) inputStream.close();
            uploadReq();
        }catch (Exception e) {
           System.out.print(e.toString());
           jsFailCallback();
        }
    }


    /**
     * 直接上传到Mapi，使用传统分包上传
     */
    @Override
    public void onUploadReady(JsHandler jsHandler, HashMap<String, String> postParams, UploadVideoData uploadVideoData) {
        // If an argument is missing, this only logs and returns; the page gets no callback.
        if(uploadVideoData == null || postParams == null || jsHandler == null)
        {
            Log.e("doUploadVideo error " );
            return ;
        }

        // Clears the counters left by any earlier upload on this instance.
        finishedCount = 0;
        chunkIndex = 0;
        mJsHandler = jsHandler;

        uploadUrl = mJsHandler.jsBean().argsJson.optString("url");
        if(TextUtils.isEmpty(uploadUrl)){
            uploadUrl = UPLOAD_URL;
        }
        // A random boundary per upload, seeded from the current time.
        boundary = "----------ANDRIOD_" + Long.toString(new Random(System.currentTimeMillis()).nextLong());
        headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("connection", "keep-alive"));
        headers.add(new BasicNameValuePair("Charsert", "UTF-8"));
        headers.add(new BasicNameValuePair("Content-Type", "multipart/form-data; boundary=" + boundary));
        inputStream = null;

        file = new File(uploadVideoData.videoPath);
        length = file.length();
        try {
            inputStream = new FileInputStream(file);
        }catch (FileNotFoundException e) {
            e.printStackTrace();
            failEndCallback();
            return;
        }
        // Whole-file MD5, sent as "videounique" with every chunk.
        md5 = Md5Tool.getFileMD5(file);
        Boolean chunked = mJsHandler.jsBean().argsJson.optBoolean("chunked");
        if (chunked) {
            // Ceiling division: 6,291,456 bytes gives 1 chunk and 6,291,457 gives 2. An empty file
            // gives (-1/chunkSize)+1 = 1, because integer division truncates toward zero.
            chunkCount = (int) ((length - 1) / chunkSize) + 1;
        } else {
            chunkCount = 1;
        }

        part1String = new StringBuilder();
        part1String.append("--").append(boundary).append(CRLF);
        part1String.append("Content-Disposition: form-data; name=\"" + uploadVideoData.videoPath + "\"; filename=\"" + uploadVideoData.videoPath + "\"").append(CRLF);
        part1String.append("Content-Type: application/octet-stream" + CRLF);
        part1String.append(CRLF);

        formParams = postParams;
        formIterator = postParams.entrySet().iterator();

        part3String = new StringBuilder();
        part3String.append(CRLF);
        part3String.append("--").append(boundary).append(CRLF);
        part3String.append("Content-Disposition: form-data; name=\"be_data\"; filename=\"be_data\"").append(CRLF);
        part3String.append("Content-Type: application/octet-stream" + CRLF);
        part3String.append("Content-Transfer-Encoding: binary" + CRLF);
        part3String.append(CRLF);

        part5String = new StringBuilder();
        part5String.append(CRLF);
        part5String.append("--").append(boundary).append("--").append(CRLF);

        ActivityManager activityManager = ((ActivityManager) mJsHandler.jsHost().getContext().getSystemService(Context.ACTIVITY_SERVICE));
        int memoryClass = activityManager.getMemoryClass();
        // Examples: memory class 192 gives (192-70)/24 = 5, capped to 3; 96 gives 1; 64 gives 0,
        // raised to 1.
        maxUploadOnce = (memoryClass - 70) / 24;
        if (maxUploadOnce > 3) {
            maxUploadOnce = 3;
        } else if (maxUploadOnce <= 0) {
            maxUploadOnce = 1;
        }
        // Sends the first window of up to maxUploadOnce requests.
        uploadReq();
    }

    @Override
    public void onSuccess(JSONObject video) {
        if (mJsHandler != null) {
            JSONObject success = new JSONObject();
            try {
                success.put("video", video);
                success.put("progress", "success");
                mJsHandler.jsCallback(success);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //log for result
        Logan.w(MerBaseApplication.instance().accountService().edper() + "," + uploadUrl + "," + video.toString(), 3);
    }

    @Override
    public void onError(String result) {
        //Logan for fail
        Logan.w(MerBaseApplication.instance().accountService().edper() + "," + uploadUrl + "," + result, 3);

    }
}
