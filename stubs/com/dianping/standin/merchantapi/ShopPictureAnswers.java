package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers for a shop's photo albums, as the photo edit screen
 * (dpmer://photopreviewedit) uses them: loadpic.mp gives the album that holds a picture, with the
 * picture's place in it ("Current") and every picture ("AlbumPics": PicId, Url, Title);
 * updatepic.mp renames a picture and deletepic.mp takes it out of its album. A request for an
 * unknown shop, or a picture the shop's album does not hold, is refused.
 * Register it with {@code ShopPictureAnswers.register(server)}, which gives the albums (shop id and
 * album id to pictures) for a test to fill and read.
 */
public class ShopPictureAnswers {

    /** One picture of an album. */
    public static class Picture {
        public final int picId;
        public final String url;
        public volatile String title;

        public Picture(int picId, String url, String title) {
            this.picId = picId;
            this.url = url;
            this.title = title;
        }
    }

    private final Map<String, List<Picture>> albums = new ConcurrentHashMap<>();

    /** The pictures of a shop's album, in order; an empty album is made on first use. */
    public synchronized List<Picture> album(int shopId, int albumId) {
        List<Picture> album = albums.get(shopId + "/" + albumId);
        if (album == null) {
            album = new ArrayList<>();
            albums.put(shopId + "/" + albumId, album);
        }
        return album;
    }

    public static ShopPictureAnswers register(MerchantApiServer server) {
        final ShopPictureAnswers answers = new ShopPictureAnswers();
        server.route("/merchant/loadpic.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                synchronized (answers) {
                    List<Picture> album = answers.albumOf(call, state);
                    int index = indexOf(album, number(call, "picid"));
                    List<DPObject> pics = new ArrayList<>();
                    for (Picture p : album) {
                        pics.add(new DPObject("AlbumPic").edit().putInt("PicId", p.picId)
                                .putString("Url", p.url).putString("Title", p.title).generate());
                    }
                    return new DPObject("AlbumPicList").edit().putInt("Current", index)
                            .putArray("AlbumPics", pics.toArray(new DPObject[0])).generate();
                }
            }
        });
        server.route("/merchant/updatepic.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                synchronized (answers) {
                    Picture picture = answers.picture(call, state);
                    picture.title = call.param("title");
                    return done("图片已更名为" + picture.title);
                }
            }
        });
        server.route("/merchant/deletepic.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                synchronized (answers) {
                    Picture picture = answers.picture(call, state);
                    for (List<Picture> album : answers.albums.values()) {
                        album.remove(picture);
                    }
                    return done("图片已删除");
                }
            }
        });
        return answers;
    }

    /** The album of the request's shop that holds its picture (loadpic names the album). */
    private List<Picture> albumOf(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
        int shopId = number(call, "shopid");
        if (state.shop(shopId) == null) {
            throw new MerchantApiServer.ApiError(400, "加载失败", "门店不存在");
        }
        List<Picture> album = album(shopId, number(call, "albumid"));
        if (indexOf(album, number(call, "picid")) < 0) {
            throw new MerchantApiServer.ApiError(400, "加载失败", "图片不存在");
        }
        return album;
    }

    /** The picture of the request's shop with the request's picid, in any of its albums. */
    private Picture picture(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
        int shopId = number(call, "shopid");
        if (state.shop(shopId) == null) {
            throw new MerchantApiServer.ApiError(400, "操作失败", "门店不存在");
        }
        int picId = number(call, "picid");
        for (Map.Entry<String, List<Picture>> e : albums.entrySet()) {
            if (e.getKey().startsWith(shopId + "/")) {
                int i = indexOf(e.getValue(), picId);
                if (i >= 0) {
                    return e.getValue().get(i);
                }
            }
        }
        throw new MerchantApiServer.ApiError(400, "操作失败", "图片不存在");
    }

    private static int indexOf(List<Picture> album, int picId) {
        for (int i = 0; i < album.size(); i++) {
            if (album.get(i).picId == picId) {
                return i;
            }
        }
        return -1;
    }

    private static int number(MerchantApiServer.Call call, String name) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static DPObject done(String content) {
        return new DPObject("SimpleMsg").edit().putString("Title", "成功").putString("Content", content)
                .putInt("StatusCode", 200).generate();
    }
}
