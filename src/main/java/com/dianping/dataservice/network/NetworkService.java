package com.dianping.dataservice.network;

import com.dianping.dataservice.dpnetwork.DPNetworkService;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.HttpClient;

/**
 * This interface defines C-S data transfer specifications. It provides method
 * for acquiring {@link HttpClient} and {@link URL} instances for normal HTTP
 * routine procedures.
 */
public interface NetworkService extends DPNetworkService {
    /**
     * @return a new DPHttpClient instance.
     */
    HttpClient getDpHttpClient();

    /**
     * 根据传入的地址返回URL<br>
     * 如果是https://开头，返回的URL对应的URLStreamHandler将交给System管理<br>
     * 否则用DPHttpURLStreamHandler接管
     * @throws MalformedURLException
     */
    URL getDpHttpUrl(String urlString) throws MalformedURLException;
}
