/*
 * Declares the object-store HTTP calls as Retrofit methods: bucket listing and management, object
 * head, download, upload, copy and delete, and the multipart upload steps. Each method takes the
 * full request URL through @Url, and AuthInterceptor signs that URL, so any query it carries that
 * names an allowed subresource becomes part of the signature. Multipart calls run in order:
 * initiateMultipartUpload yields an uploadId, uploadPart sends each numbered part with it, and
 * completeMultipartUpload posts the collected Part list. listParts and abortMultipartUpload take
 * the same uploadId.
 */
package com.meituan.android.mss.net;

import com.meituan.android.mss.model.CompleteMultipartUpload;
import com.meituan.android.mss.model.CompleteMultipartUploadResult;
import com.meituan.android.mss.model.CopyObjectResult;
import com.meituan.android.mss.model.InitiateMultipartUploadResult;
import com.meituan.android.mss.model.ListBucketResult;
import com.meituan.android.mss.model.ListPartsResult;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.DELETE;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.HEAD;
import com.sankuai.meituan.retrofit2.http.Header;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.PUT;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.Streaming;
import com.sankuai.meituan.retrofit2.http.Url;

import java.util.Map;

public interface IMssService {
    /**
     * 获取bucket 下对象列表
     */
    @GET
    Call<ListBucketResult> getBucket(@Url String url,
                                     @Query("delimiter") String delimiter,
                                     @Query("marker") String marker,
                                     @Query("max-keys") long maxKeys,
                                     @Query("prefix") String prefix);

    /**
     * 创建bucket
     */
    @PUT
    Call<Void> putBucket(@Url String url, @Header("x-amz-acl") String acl);

    /**
     * 删除bucket
     */
    @DELETE
    Call<Void> deleteBucket(@Url String url);

    /**
     * 查看bucket是否存在
     */
    @HEAD
    Call<Void> headBucket(@Url String url);

    /**
     * 查看object是否存在
     */
    @HEAD
    @Headers("Accept-Encoding: identity")
    Call<Void> headObject(@Url String url);

    /**
     * mss到本地（流式下载）
     */
    @Streaming
    @GET
    Call<ResponseBody> getObject(@Url String url);

    /**
     * Ranged variant of the streaming download: the Range header, for example bytes=0-1023, asks
     * for part of the object, and a 206 reply counts as success in MssCallback.
     */
    @Streaming
    @GET
    Call<ResponseBody> getObject(@Url String url, @Header("Range") String range);
    /**
     * 本地到mss
     */
    @PUT
    Call<Void> putObject(@Url String url,
                         @Body RequestBody body,
                         @HeaderMap Map<String, String> headers);

    /**
     * 复制对象
     */
    @PUT
    Call<CopyObjectResult> copyObject(@Url String key,
                                      @Header("x-amz-copy-source") String sourceKey,
                                      @Header("x-amz-metadata-directive") String directive,
                                      @Header("x-amz-copy-source-if-match") String CopySourceIfMatch,
                                      @Header("x-amz-copy-source-if-none-match") String CopySourceIfNoneMatch,
                                      @Header("x-amz-copy-source-if-unmodified-since") String CopySourceIfUnmodifiedSince,
                                      @Header("x-amz-copy-source-if-modified-since") String CopySourceIfModifiedSince);

    /**
     * 删除对象
     */
    @DELETE
    Call<Void> deleteObject(@Url String url);

    /**
     * 初始化分块上传
     */
    @POST
    Call<InitiateMultipartUploadResult> initiateMultipartUpload(@Url String url);

    /**
     * 上传分块
     */
    @PUT
    Call<Void> uploadPart(@Url String url,
                          @Query("partNumber") String partNumber,
                          @Query("uploadId") String uploadId,
                          @Body RequestBody body,
                          @HeaderMap Map<String, String> headers);

    /**
     * 完成分块上传
     */
    @POST
    Call<CompleteMultipartUploadResult> completeMultipartUpload(@Url String url,
                                                                @Query("uploadId") String uploadId,
                                                                @Body CompleteMultipartUpload completeMultipartUpload);

    /**
     * 获取分块列表
     */
    @GET
    Call<ListPartsResult> listParts(@Url String url, @Query("uploadId") String uploadId);

    /**
     * 退出分块上传
     */
    @DELETE
    Call<Void> abortMultipartUpload(@Url String url, @Query("uploadId") String uploadId);
}
