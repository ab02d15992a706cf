/*
 * Nested data holders with no logic of their own. ServerResponseList wraps one ServerResponse per
 * scope asked about, and each response may carry a DiffResult patch. The setters on ServerResponse
 * and DiffResult let a response be built or changed on the device as well as read from the
 * server's reply.
 */
package com.dianping.titans.offline.entity;

import java.util.List;

/**
 * The bundle server's answer: status 1 and a result a scope asked about (status 0 the device holds
 * the latest bundle, -1 the scope has none, above 0 a new bundle: its url, hash, bundle zip hash
 * and maybe a patch from the bundle held now).
 */
public class OfflineServerEntity {

    public static class ServerResponseList {
        int status;
        /**
         * Nothing here gives result a default, so it stays null unless it is set.
         */
        List<ServerResponse> result;

        public int getStatus() {
            return status;
        }

        public List<ServerResponse> getResult() {
            return result;
        }
    }

    public static class ServerResponse {
        int status;
        String scope;
        String group;
        String url;
        String hash;
        String zip0Hash;
        /**
         * Null when the response carries no patch.
         */
        DiffResult diff;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getScope() {
            return scope;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public String getGroup() {
            return group;
        }

        public String getUrl() {
            return url;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getZip0Hash() {
            return zip0Hash;
        }

        public void setZip0Hash(String zip0Hash) {
            this.zip0Hash = zip0Hash;
        }

        public DiffResult getDiff() {
            return diff;
        }

        public void setDiff(DiffResult diff) {
            this.diff = diff;
        }
    }

    /**
     * Holds the same hash, size and url as PushOfflineConfig.Diff, without from.
     */
    public static class DiffResult {
        String hash;
        long size;
        String url;

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
