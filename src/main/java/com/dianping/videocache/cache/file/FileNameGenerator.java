/*
 * Turns a URL into a cache file name; DefaultFileNameGenerator implements it.
 */
package com.dianping.videocache.cache.file;

public interface FileNameGenerator {
    String generate(String url);
}
