/*
 * Abstracts how a URL is opened as a connection and how a URL string is resolved.
 */
package com.dianping.imagemanager.utils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public interface UrlConnector {
    
    URLConnection openConnection(URL url) throws IOException;
    
    String resolveUrl(String url);
    
}
