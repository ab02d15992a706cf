package com.dianping.starman.action;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * One download request: headers are set before execute(); release() frees it afterwards.
 */
public interface Connection2 {

    void addHeader(String key, List<String> values);

    void setHeader(String key, String value);

    Response2 execute() throws Exception;

    void release();

    /**
     * The answer execute() returns: code checks, headers and the body stream.
     */
    interface Response2 {
        InputStream getInputStream();

        Map<String, List<String>> getHeaders();

        boolean isOk();

        boolean isPartialContent();

        boolean isRedirect();
    }
}
