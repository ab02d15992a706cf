/*
 * Model of one resource, holding its name, users, tags, URL and content, where only content can be
 * set. The getters return the arrays themselves, so callers can change their elements.
 */
package com.soldedor.ad.resource.model;

import com.dianping.widget.view.GAUserInfo;

public class ResourceItem {
    private String name;

    private GAUserInfo[] users;

    private String  content;

    private String[] tags;

    private String url;


    public String getUrl() {
        return url;
    }

    public String[] getTags() {
        return tags;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public GAUserInfo[] getUsers() {
        return users;
    }
}
