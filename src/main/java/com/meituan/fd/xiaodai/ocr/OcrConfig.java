package com.meituan.fd.xiaodai.ocr;

/**
 * Where the ID-card screens keep their pictures: the loan album (photos taken are written there,
 * and the photo picker lists it as its own folder) and the cache for compressed copies. Only the
 * builder fills it; each setter overwrites the earlier value.
 */
public class OcrConfig {
    private String photoDir;
    private String cacheDir;

    public String getPhotoDir() {
        return photoDir;
    }

    /** Where a photo taken is written: the loan album. */
    public String getOutputDir() {
        return photoDir;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public static class OcrConfigBuilder {
        private String photoDir;
        private String cacheDir;

        public OcrConfigBuilder path(String path) {
            this.photoDir = path;
            return this;
        }

        public OcrConfigBuilder cachePath(String cachePath) {
            this.cacheDir = cachePath;
            return this;
        }

        public OcrConfig build() {
            OcrConfig config = new OcrConfig();
            config.photoDir = photoDir;
            config.cacheDir = cacheDir;
            return config;
        }
    }
}
