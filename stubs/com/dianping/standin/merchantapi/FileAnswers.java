package com.dianping.standin.merchantapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the download server (CDN) that app packages and other files come from: the files
 * it holds, each at its path, sent whole with their length (the server's Content-Length), or from
 * the byte a "Range: bytes=N-" asks. Use {@code FileAnswers.register(server).put("/download/app.apk", bytes)}.
 */
public class FileAnswers {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final MerchantApiServer server;

    private FileAnswers(MerchantApiServer server) {
        this.server = server;
    }

    public static FileAnswers register(MerchantApiServer server) {
        return new FileAnswers(server);
    }

    /** Serves the bytes at the path from now on. */
    public FileAnswers put(String path, byte[] content) {
        files.put(path, content);
        server.route(path, new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                byte[] file = files.get(call.path);
                if (file == null) {
                    throw new MerchantApiServer.ApiError(404, "错误", "no file " + call.path);
                }
                return file.clone();
            }
        });
        return this;
    }
}
