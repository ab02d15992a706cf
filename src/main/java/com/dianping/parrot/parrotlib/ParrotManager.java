package com.dianping.parrot.parrotlib;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.parrot.parrotlib.cache.CacheFactory;
import com.dianping.parrot.parrotlib.callback.BusinessCardCallback;
import com.dianping.parrot.parrotlib.callback.CXHelper;
import com.dianping.parrot.parrotlib.push.PushRegistrar;

import java.io.File;
import java.io.IOException;

/**
 * The chat library's settings for the whole process: the merchant API service and the chat
 * server's address, the device fingerprint, the message cache, the push commands the chat
 * listens on, and who is told of unread messages.
 */
public class ParrotManager {

    private static final String DEFAULT_BASE_URL = "http://api-host.example";
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private static final ParrotManager INSTANCE = new ParrotManager();

    private MApiService mapiService;
    private CacheFactory cache;
    private String baseUrl = DEFAULT_BASE_URL;
    private String cx;
    private CXHelper cxHelper;
    private BusinessCardCallback unReadMessageCallBack;

    public static ParrotManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param chatCmd         push command of new chat messages
     * @param chatAck         push command of messages updated (sent, read by the peer)
     * @param readCmd         push command of messages read on another device
     * @param stateSyncCmd    push command of chat state changes
     */
    public void init(MApiService service, String dpid, File cacheDir, String chatCmd, String chatAck,
                     String readCmd, String stateSyncCmd) {
        this.mapiService = service;
        this.cache = new CacheFactory(cacheDir, 1, 1, CACHE_SIZE);
        PushRegistrar.registerCommands(chatCmd, chatAck, readCmd, stateSyncCmd);
    }

    public MApiService getMApiService() {
        return mapiService;
    }

    public void setDomainUrl(String url) {
        if (url != null && url.length() > 0) {
            baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setCx(String cx) {
        this.cx = cx;
    }

    public void setCXHelper(CXHelper cxHelper) {
        this.cxHelper = cxHelper;
    }

    /** The fingerprint from the helper when there is one, else the one set. */
    public String getCx() {
        if (cxHelper != null) {
            String fingerprint = cxHelper.getFingerprint();
            if (fingerprint != null) {
                return fingerprint;
            }
        }
        return cx;
    }

    public void setUnReadMessageCallBack(BusinessCardCallback callback) {
        this.unReadMessageCallBack = callback;
    }

    public BusinessCardCallback getBusinessCardCallback() {
        return unReadMessageCallBack;
    }

    public void clearAllCache() {
        if (cache != null) {
            try {
                cache.clearCache();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean clearCache(String key) {
        if (cache == null) {
            return false;
        }
        try {
            return cache.clearCache(key);
        } catch (IOException e) {
            return false;
        }
    }
}
