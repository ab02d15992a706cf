/*
 * Contract that turns a source URL into a cache file name.
 */
package com.dianping.imagemanager.video.cache.file;

public interface FileNameGenerator {

    String generate(String url);
}
