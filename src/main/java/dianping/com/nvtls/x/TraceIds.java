package dianping.com.nvtls.x;

import java.util.UUID;

/** Ids that tie a request's encrypt and decrypt reports together. */
public class TraceIds {
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
