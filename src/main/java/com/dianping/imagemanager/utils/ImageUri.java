/*
 * Classifies an image URI string by its scheme prefix and strips that prefix to get a path. A
 * string without a known prefix is treated as a plain file path.
 */
package com.dianping.imagemanager.utils;

import java.util.Locale;

public class ImageUri {
    static {
        com.meituan.android.paladin.b.a("bc4b0f321b4560958c4bc8b62123583b");
    }

    public enum Type {
        HTTP("http"),
        HTTPS("https"),
        FILE("file"),
        ASSETS("assets"),
        CONTENT("content"),
        UNKNOWN("");

        private String uriPrefix;

        Type(String uriPrefix) {
            this.uriPrefix = uriPrefix + "://";
        }

        public static Type ofUri(String uri) {
            if(uri != null) {
                String prefixLower = uri.toLowerCase(Locale.US);
                for (Type type : Type.values()) {
                    if (type.belongsTo(prefixLower)) {
                        return type;
                    }
                }
            }
            return UNKNOWN;
        }

        private boolean belongsTo(String uri) {
            return uri.startsWith(uriPrefix);
        }

        public String wrap(String path) {
            return uriPrefix + path;
        }

        /**
         * Cuts by prefix length only, so it assumes the prefix is present. It is applied to the
         * original string, so the path keeps its case.
         */
        public String crop(String uri) {
            return uri.substring(uriPrefix.length());
        }
    }

    private ImageUri.Type type;
    private String originalUri;
    private String resolvedPath;

    public ImageUri(String uri) {
        this.type = Type.ofUri(uri);
        this.originalUri = uri;
        if(type == Type.UNKNOWN) {
            type = Type.FILE;
            resolvedPath = uri;
        }
    }

    public String getOriginalUri() {
        return originalUri;
    }

    public ImageUri.Type getType() {
        return this.type;
    }

    public String getResolvedPath() {
        if(resolvedPath == null) {
            resolvedPath = type.crop(originalUri);
        }
        return resolvedPath;
    }

    @Override
    public String toString() {
        return "OriginUri=" + originalUri + " Type=" + type;
    }
}
