package com.dianping.standin.merchantapi;

import java.util.Base64;

import com.dianping.archive.DPObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The merchant API stand-in's answers around a video upload to the video cloud: getvideosignature.bin
 * gives the signed-in account a secret id and an upload signature (the signed fields, HMAC-SHA1
 * over them with the stand-in's key, base64, valid for an hour); getmerchantuploadinfo.mp keeps
 * the url of a feedback video the account uploaded. Requests without a session are refused.
 * Register it with {@code VideoUploadAnswers.register(server)}, which gives what it issued and kept.
 */
public class VideoUploadAnswers {

    private static final byte[] KEY = "merchant-api-standin-vod".getBytes(StandardCharsets.UTF_8);

    /** The signatures issued, newest last, as "shopAccountId:signature". */
    public final List<String> signatures = new CopyOnWriteArrayList<>();
    /** The uploaded videos reported, as "shopAccountId:uploadtype:url". */
    public final List<String> uploads = new CopyOnWriteArrayList<>();

    public static VideoUploadAnswers register(MerchantApiServer server) {
        final VideoUploadAnswers answers = new VideoUploadAnswers();
        server.route("/mapi/photo/getvideosignature.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                String secretId = "AKIDstandin" + account.shopAccountId;
                long now = System.currentTimeMillis() / 1000;
                String plain = "secretId=" + secretId + "&currentTimeStamp=" + now + "&expireTime=" + (now + 3600)
                        + "&random=" + (int) (Math.random() * Integer.MAX_VALUE);
                String signature = sign(plain);
                answers.signatures.add(account.shopAccountId + ":" + signature);
                return new DPObject("VideoSignature").edit().putString("Signature", signature)
                        .putString("SecretId", secretId).generate();
            }
        });
        server.route("/merchant/index/getmerchantuploadinfo.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                String url = call.param("url");
                if (url == null || url.isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "提交失败", "缺少视频地址");
                }
                answers.uploads.add(account.shopAccountId + ":" + call.param("uploadtype") + ":" + url);
                return new DPObject("SimpleMsg").edit().putString("Title", "提交成功")
                        .putString("Content", "反馈视频已收到").putInt("StatusCode", 200).generate();
            }
        });
        return answers;
    }

    private static String sign(String plain) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(KEY, "HmacSHA1"));
            byte[] digest = mac.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] text = plain.getBytes(StandardCharsets.UTF_8);
            byte[] all = new byte[digest.length + text.length];
            System.arraycopy(digest, 0, all, 0, digest.length);
            System.arraycopy(text, 0, all, digest.length, text.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
