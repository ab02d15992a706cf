package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import com.dianping.dataservice.mapi.impl.MapiProtocol;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The merchant API stand-in's photo upload of the old web pages' upload queue
 * (merchant/uploadpic.mp): a multipart request with the JPEG ("UploadFile2") and the form values
 * ("be_data", encrypted as the app's mapi forms are: shopid, albumid, albumtype, title, shopAccountId). The picture goes into the shop's
 * album that ShopPictureAnswers keeps, and the answer gives its PicId, Url and Title. A request for
 * an unknown shop, or one without a picture, is refused.
 */
public class UploadPicAnswers {

    public static void register(final MerchantApiServer server) {
        server.route("/merchant/uploadpic.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String body = new String(call.body, StandardCharsets.ISO_8859_1);
                String type = call.header("Content-Type");
                String boundary = type == null ? "" : type.substring(type.indexOf("boundary=") + "boundary=".length());
                String photo = part(body, boundary, "UploadFile2");
                String form = plain(part(body, boundary, "be_data"));
                if (photo == null || photo.isEmpty() || form == null) {
                    throw new MerchantApiServer.ApiError(400, "上传失败", "没有图片");
                }
                int shopId = number(field(form, "shopid"));
                if (state.shop(shopId) == null) {
                    throw new MerchantApiServer.ApiError(400, "上传失败", "门店不存在");
                }
                ShopPictureAnswers pictures = server.answers(ShopPictureAnswers.class);
                synchronized (pictures) {
                    List<ShopPictureAnswers.Picture> album = pictures.album(shopId, number(field(form, "albumid")));
                    int picId = shopId * 1000 + album.size() + 1;
                    ShopPictureAnswers.Picture picture = new ShopPictureAnswers.Picture(picId,
                            server.baseUrl() + "/pic/" + picId + ".jpg", field(form, "title"));
                    album.add(picture);
                    return new DPObject("UploadPicResult").edit().putInt("PicId", picture.picId)
                            .putString("Url", picture.url).putString("Title", picture.title).generate();
                }
            }
        });
    }

    /** A part of the multipart body, by its name: its bytes as ISO-8859-1 text, or null. */
    static String part(String body, String boundary, String name) {
        int at = body.indexOf("name=\"" + name + "\"");
        int start = at < 0 ? -1 : body.indexOf("\r\n\r\n", at);
        int end = start < 0 ? -1 : body.indexOf("\r\n--" + boundary, start + 4);
        return end < 0 ? null : body.substring(start + 4, end);
    }

    /** The form the app encrypts for the mapi (MapiProtocol: AES over zero-padded blocks) as text, or null. */
    static String plain(String encrypted) {
        try {
            String transformation = (String) protocolField("cipherTransformation");
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec((byte[]) protocolField("aesKey"),
                    transformation.substring(0, 3)), new IvParameterSpec((byte[]) protocolField("aesIv")));
            return new String(cipher.doFinal(encrypted.getBytes(StandardCharsets.ISO_8859_1)),
                    StandardCharsets.UTF_8).replace("\u0000", "");
        } catch (Exception e) {
            return null;
        }
    }

    private static Object protocolField(String name) throws Exception {
        Field f = MapiProtocol.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** A value of the url-encoded form, or null. */
    static String field(String form, String name) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
