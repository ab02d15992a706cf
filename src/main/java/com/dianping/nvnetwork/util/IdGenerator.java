/*
 * Builds request ids by concatenation: the instance prefix, a literal "1", an optional suffix from
 * a globally set provider, six random hex digits, the current millis, and six more random hex
 * digits. Example: prefix 7 and no provider give "71", then six hex digits, the millis, and six
 * hex digits.
 */
package com.dianping.nvnetwork.util;

import java.util.UUID;

public class IdGenerator {

    private static volatile IdGenerator instance;
    /**
     * Static, while idPrefix belongs to the singleton, so setSuffixProvider affects every caller.
     */
    private static SuffixProvider suffixProvider;
    private int idPrefix;

    static {
        com.meituan.android.paladin.b.a("be9bc14659fb3f8c3bab7ecc3fef751e");
    }

    public interface SuffixProvider {
        String provide();
    }

    public static IdGenerator getInstance() {
        if (null == instance) {
            synchronized (IdGenerator.class) {
                if (null == instance) {
                    instance = new IdGenerator();
                }
            }
        }
        return instance;
    }

    public IdGenerator setIdPrefix(int idPrefix) {
        this.idPrefix = idPrefix;
        return this;
    }

    public IdGenerator setSuffixProvider(SuffixProvider provider) {
        suffixProvider = provider;
        return this;
    }

    private String randomHex() {
        // A random UUID is 32 hex digits once dashes are removed. Only the first 6 are kept.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        return (uuid.length() > 6) ? uuid.substring(0, 6) : uuid;
    }

    private String getSuffix() {
        if (null == suffixProvider) {
            return "";
        }
        return suffixProvider.provide();
    }

    public String generate() {
        return idPrefix + "1" + getSuffix() + randomHex() + System.currentTimeMillis()
                + randomHex();
    }
}
