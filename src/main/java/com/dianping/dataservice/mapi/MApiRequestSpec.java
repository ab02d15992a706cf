/*
 * Adds what the MApi services read beyond plain HTTP request data: a body stream, a response
 * decoder, a cache type and whether caching is on.
 */
package com.dianping.dataservice.mapi;

import com.dianping.archive.ArchiveFactory;
import com.dianping.dataservice.http.HttpRequestData;

import java.io.InputStream;

/**
 * MApi的Request抽象. <p/>
 *
 */
public interface MApiRequestSpec<T> extends HttpRequestData {

    @Override
    public InputStream getBody();

    public ArchiveFactory<T> getDecoder();

    public CacheType getCacheType();

    public boolean isCacheEnabled();


}
