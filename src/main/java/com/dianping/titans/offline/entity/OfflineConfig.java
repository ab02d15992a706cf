/*
 * Plain holders for bundle data, with no logic beyond one check. OfflineConfig records an
 * installed bundle, and canUseOldBundle walks its resource rules, checking that each rule's
 * resourcePath names an existing file. PushOfflineConfig carries the closed project names and
 * BundleInfo entries. Each BundleInfo lists Diff patches, each tagged with the bundle it starts
 * from.
 */
package com.dianping.titans.offline.entity;

import java.io.File;
import java.util.List;

/**
 * An installed bundle as kept on the device: its scope, group, the hash of its bundle zip and its
 * resources. PushOfflineConfig is the pushed news of new bundles and closed projects.
 */
public class OfflineConfig {
    String scope;
    String group;
    String zip0FileHash;
    List<OfflineRuleItem> resource;

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getZip0FileHash() {
        return zip0FileHash;
    }

    public void setZip0FileHash(String zip0FileHash) {
        this.zip0FileHash = zip0FileHash;
    }

    public List<OfflineRuleItem> getResource() {
        return resource;
    }

    public void setResource(List<OfflineRuleItem> resource) {
        this.resource = resource;
    }

    /** Whether the bundle still serves while a newer one comes: all its resource files are there. */
    public boolean canUseOldBundle() {
        // A missing or empty resource list counts as unusable, so a bundle with no resources never
        // serves while a newer one comes.
        if (resource == null || resource.isEmpty()) {
            return false;
        }
        for (OfflineRuleItem item : resource) {
            // One rule with no path, or a path that is missing or a directory (isFile is false for
            // both), makes the whole bundle unusable; no partial set is served.
            if (item.getResourcePath() == null || !new File(item.getResourcePath()).isFile()) {
                return false;
            }
        }
        return true;
    }

    public static class PushOfflineConfig {
        List<String> closedProjectList;
        List<BundleInfo> bundleInfoList;

        public List<String> getClosedProjectList() {
            return closedProjectList;
        }

        public List<BundleInfo> getBundleInfoList() {
            return bundleInfoList;
        }

        /**
         * One project's new bundle, with its hash, its bundle zip hash and the patches that lead
         * to it.
         */
        public static class BundleInfo {
            String project;
            String hash;
            String zip0Hash;
            List<Diff> diff;

            public String getProject() {
                return project;
            }

            public String getHash() {
                return hash;
            }

            public String getZip0Hash() {
                return zip0Hash;
            }

            public List<Diff> getDiff() {
                return diff;
            }
        }

        /**
         * Holds the same hash, size and url as OfflineServerEntity.DiffResult, plus from.
         */
        public static class Diff {
            String from;
            String hash;
            long size;
            String url;

            public String getFrom() {
                return from;
            }

            public String getHash() {
                return hash;
            }

            public long getSize() {
                return size;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
