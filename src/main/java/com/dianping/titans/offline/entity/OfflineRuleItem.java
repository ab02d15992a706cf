/*
 * Holds one resource rule. OfflineManager keys its rule map by url, so a second rule with the same
 * url replaces the first. When a bundle is deleted, OfflineManager drops the rules whose project
 * equals that scope. OfflineConfig.canUseOldBundle needs resourcePath to name a file.
 */
package com.dianping.titans.offline.entity;

import java.util.Map;

/**
 * One resource of an installed bundle: the url it answers, its type and headers, and the file
 * that holds it.
 */
public class OfflineRuleItem {
    String url;
    boolean noQuery;
    String mime;
    String contentType;
    Map<String, String> headers;
    String resourcePath;
    /**
     * This must equal the bundle's scope string exactly, because OfflineManager.deleteBundle
     * removes rules by comparing it with equals.
     */
    String project;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNoQuery(boolean noQuery) {
        this.noQuery = noQuery;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }
}
