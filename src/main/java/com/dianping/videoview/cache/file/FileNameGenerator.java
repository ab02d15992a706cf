/*
 * Contract mapping a URL string to a file name, as Md5FileNameGenerator does.
 */
package com.dianping.videoview.cache.file;

public interface FileNameGenerator {
    String generate(String url);
}
