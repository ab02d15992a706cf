package com.meituan.android.common.kitefly;

import java.util.Map;

/**
 * Stands in for the KiteFly log reporter's record (not served): a category, its tag, the optional
 * values and the reporting token, built with Log.Builder.
 */
public class Log {

    public final String category;
    public final String tag;
    public final Map<String, Object> optional;
    public final String token;

    private Log(Builder builder) {
        category = builder.category;
        tag = builder.tag;
        optional = builder.optional;
        token = builder.token;
    }

    public static class Builder {
        private final String category;
        private String tag;
        private Map<String, Object> optional;
        private String token;

        public Builder(String category) {
            this.category = category;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder optional(Map optional) {
            this.optional = optional;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Log build() {
            return new Log(this);
        }
    }
}
