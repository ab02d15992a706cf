package com.meituan.android.screenshot.retrofit2;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Multipart;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Part;

/**
 * The image server's upload of an edited screenshot: answers JSON with "success" and the
 * uploaded image's "path".
 */
public interface ScreenShotRetrofitService {

    @Multipart
    @POST("screenshot/upload")
    Call<ResponseBody> uploadImage(@Part MultipartBody.Part file);
}
