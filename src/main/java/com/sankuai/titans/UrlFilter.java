package com.sankuai.titans;

/**
 * What a web page is opened with: its url, title and page type.
 */
public interface UrlFilter {
    String getUrl();

    String getTitle();

    String getType();
}
