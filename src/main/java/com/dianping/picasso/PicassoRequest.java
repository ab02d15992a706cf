/*
 * Carries a URL and an array of file names, and getPicassoJsRequest stores that array reference as
 * given, without copying it.
 */
package com.dianping.picasso;

public class PicassoRequest {

    public String url;
    public String[] fileName;

    public static PicassoRequest getPicassoJsRequest(String url, String[] fileName) {
       PicassoRequest request = new PicassoRequest();
        request.url = url;
        request.fileName = fileName;
        return request;
    }
}
