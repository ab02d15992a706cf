package com.meituan.android.common.utils.mtguard.network;

/** Sends a guard report to a server address and hands the answer to the parser. */
public interface IMTGReport {
    boolean post(String host, int port, String scheme, String path, MTGContentType type, String content,
                 IResponseParser parser);
}
