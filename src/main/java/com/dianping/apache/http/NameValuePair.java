package com.dianping.apache.http;

/**
 * A name and value pair, such as a request header or a form field.
 */
public interface NameValuePair {
    String getName();

    String getValue();
}
