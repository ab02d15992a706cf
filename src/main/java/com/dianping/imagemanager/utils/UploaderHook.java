package com.dianping.imagemanager.utils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * This interface allows changes to URLs / Connections inside of the uploader
 */
public interface UploaderHook {
    /**
     * This method allows the changing of the domain
     * @param url the request url
     * @return the domain to use
     */
    String getDomain(String url);
    /**
     * This method allows the changing of the connection
     * @return the connection to use
     */
    URLConnection hookConnection(URL url)throws IOException;
}
