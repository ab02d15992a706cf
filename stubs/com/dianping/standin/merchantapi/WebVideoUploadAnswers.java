package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's video upload of the web pages' uploadMedia bridge (edu/uploadvideo.bin): a
 * multipart request whose first part is the video's bytes (one chunk of it) and whose "be_data" part is
 * the form, encrypted as the app's mapi forms are (videounique: the whole file's MD5, chunk, chunks, and
 * the page's extra values). The chunks of one video are kept until all have come; the video is then put
 * together and kept only if its MD5 is the one the form names. The answer gives the video's Desc, Chunks,
 * VideoFileName, VideoUnique and Status ("uploading" until the last chunk, then "done"). A request without
 * a video part or form, or with a chunk number out of range, is refused.
 */
public class WebVideoUploadAnswers {

    /** The videos put together, by their MD5 (videounique). */
    public final Map<String, byte[]> videos = new ConcurrentHashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> chunks = new ConcurrentHashMap<>();

    public static WebVideoUploadAnswers register(MerchantApiServer server) {
        final WebVideoUploadAnswers answers = new WebVideoUploadAnswers();
        server.route("/edu/uploadvideo.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String body = new String(call.body, StandardCharsets.ISO_8859_1);
                String type = call.header("Content-Type");
                String boundary = type == null ? "" : type.substring(type.indexOf("boundary=") + "boundary=".length());
                int start = body.indexOf("\r\n\r\n");
                int end = start < 0 ? -1 : body.indexOf("\r\n--" + boundary, start + 4);
                String form = UploadPicAnswers.plain(UploadPicAnswers.part(body, boundary, "be_data"));
                if (end < 0 || form == null) {
                    throw new MerchantApiServer.ApiError(400, "上传失败", "没有视频");
                }
                String unique = UploadPicAnswers.field(form, "videounique");
                int chunk = number(UploadPicAnswers.field(form, "chunk"));
                int count = number(UploadPicAnswers.field(form, "chunks"));
                if (unique == null || count <= 0 || chunk < 0 || chunk >= count) {
                    throw new MerchantApiServer.ApiError(400, "上传失败", "分片有误");
                }
                byte[] bytes = body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
                String status = answers.receive(unique, chunk, count, bytes);
                return new DPObject("UploadVideoResult").edit()
                        .putString("Desc", "done".equals(status) ? "上传成功" : "已收到第" + (chunk + 1) + "片")
                        .putInt("Chunks", count)
                        .putString("VideoFileName", unique + ".mp4")
                        .putString("VideoUnique", unique)
                        .putString("Status", status).generate();
            }
        });
        return answers;
    }

    private synchronized String receive(String unique, int chunk, int count, byte[] bytes)
            throws MerchantApiServer.ApiError {
        TreeMap<Integer, byte[]> held = chunks.get(unique);
        if (held == null) {
            held = new TreeMap<>();
            chunks.put(unique, held);
        }
        held.put(chunk, bytes);
        if (held.size() < count) {
            return "uploading";
        }
        chunks.remove(unique);
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        for (byte[] part : held.values()) {
            whole.write(part, 0, part.length);
        }
        if (!unique.equalsIgnoreCase(WebOfflineAnswers.md5(whole.toByteArray()))) {
            throw new MerchantApiServer.ApiError(400, "上传失败", "视频校验失败");
        }
        videos.put(unique, whole.toByteArray());
        return "done";
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
