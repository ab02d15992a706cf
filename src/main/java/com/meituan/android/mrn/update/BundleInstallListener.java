/*
 * Callbacks for one bundle install: start, success and failure, each given an immutable event that
 * names the bundle and its install type. The success event adds the bundle directory and the
 * download timing and size. The fail event adds the BundleInstallFailError. Both end events carry
 * the bringToFront and cleanInstall flags.
 */
package com.meituan.android.mrn.update;

import android.support.annotation.NonNull;

import java.io.File;

public interface BundleInstallListener {

    void onBundleInstallSuccess(@NonNull BundleInstallSuccessEvent event);

    void onBundleInstallFail(@NonNull BundleInstallFailEvent event);

    void onBundleInstallStart(@NonNull BundleInstallStartEvent event);

    class BundleInstallSuccessEvent {
        public final String bundleName;
        public final String bundleVersion;
        public final File bundleDir;
        public final BundleInstallType installType;
        public final boolean bringToFront;
        /**
         * Same shape as the startTime, responseTime and totalBytes that BundleInstallBaseCallback
         * reports, where -1 marks a value that was not measured.
         */
        public final long startDownloadTime;
        public final int responseTime;
        public final int responseBytes;
        public final boolean cleanInstall;

        public BundleInstallSuccessEvent(String bundleName, String bundleVersion,
                                         File bundleDir, BundleInstallType installType,
                                         boolean bringToFront, long startDownloadTime,
                                         int responseTime, int responseBytes,
                                         boolean cleanInstall) {
            this.bundleName = bundleName;
            this.bundleVersion = bundleVersion;
            this.bundleDir = bundleDir;
            this.installType = installType;
            this.bringToFront = bringToFront;
            this.startDownloadTime = startDownloadTime;
            this.responseTime = responseTime;
            this.responseBytes = responseBytes;
            this.cleanInstall = cleanInstall;
        }
    }

    class BundleInstallFailEvent {
        public final String bundleName;
        public final String bundleVersion;
        public final BundleInstallFailError error;
        public final BundleInstallType installType;
        public final boolean bringToFront;
        public final boolean cleanInstall;
        /**
         * listener and bundle are the only mutable fields; the constructor leaves both null, so
         * readers must expect null unless a caller sets them.
         */
        @Deprecated
        public BundleInstallListener listener;
        @Deprecated
        public Bundle bundle;

        public BundleInstallFailEvent(String bundleName, String bundleVersion,
                                      BundleInstallFailError error, BundleInstallType installType,
                                      boolean bringToFront, boolean cleanInstall) {
            this.bundleName = bundleName;
            this.bundleVersion = bundleVersion;
            this.error = error;
            this.installType = installType;
            this.bringToFront = bringToFront;
            this.cleanInstall = cleanInstall;
        }

    }

    /**
     * Carries only the bundle's identity and install type; unlike the two end events it has no
     * flags, directory or error.
     */
    class BundleInstallStartEvent {
        public final String bundleName;
        public final String bundleVersion;
        public final BundleInstallType installType;

        public BundleInstallStartEvent(String name, String version, BundleInstallType installType) {
            this.bundleName = name;
            this.bundleVersion = version;
            this.installType = installType;
        }
    }

}
