/*
 * Installs one bundle version into local storage. A version file whose MD5 matches version.md5 is
 * reused when present. Otherwise the archive at descriptor.url is fetched into a temp file, or an
 * existing temp file is reused when its MD5 already matches descriptor.md5. The archive's single
 * entry is then extracted as the version file, verified, and unzipped under unzip/<bundle>/<md5>.
 * Outcomes are reported through BundleHelper.notifySuccess or notifyFailure with numeric codes.
 * MetricsReporter gets Start, Fetch, Unzip and Total timings.
 */
package com.sankuai.meituan.bundle.service;

import android.text.TextUtils;

import com.meituan.android.cipstorage.m;
import com.meituan.android.cipstorage.p;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class BundleDownloadTask extends UrlFilter {

    /**
     * The archive to fetch. Its md5 both names the temp file and verifies its contents.
     */
    BundleDescriptor descriptor;

    static {
        com.meituan.android.paladin.b.a("0fccc1d7f7c12d69d997d476b222ac58");
    }

    BundleDownloadTask(DownloadContext context,
                       BundleDescriptor descriptor,
                       BundleDescriptor bundle,
                       DownloadOptions options, BundleHelper.TaskListener listener) {
        super(context, options,  bundle, 5, listener);
        this.context = context;
        this.descriptor = descriptor;
    }

    @Override
    public void execute() {
        MetricsReporter.report("Start", 0, false,
                BundleHelper.getBundleKey(bundle, version.md5), options.bringToFront, options.cleanInstall);

        long start = System.currentTimeMillis();

        String bundlePathBase = "bundle" + File.separator + bundle;

        m storage = BundleHelper.getStorage();
        p type = BundleHelper.getStorageConfig(bundle);
        File bundleDir = storage.c(bundlePathBase, true, type);

        File bundleVersionDir = new File(bundleDir, version.md5);
        // An existing version file only counts if its MD5 equals version.md5. A mismatching file
        // is deleted so it gets rebuilt.
        boolean carry = bundleVersionDir.exists();
        if (carry) {
            carry = TextUtils.equals(version.md5, FileUtils.getMd5(bundleVersionDir));
            if (!carry) {
                FileUtils.delete(bundleVersionDir);
            }
        }

        // A valid cached version is reused unless a patch sets forceUpdate, and the result points
        // at its unzip directory without re-extracting.
        if (carry && (patch == null || !patch.forceUpdate)) {
            String target = "unzip" + File.separator + bundle + File.separator + version.md5;
            BundleHelper.notifySuccess(options, storage.c(target, true, BundleHelper.getStorageConfig(bundle)), this);
            return;
        }

        // Every path past here rebuilds the version, so later metrics report a clean install.
        options.cleanInstall = true;

        String tempPathBase = "temp" + File.separator + descriptor.md5;
        File temp = storage.c(tempPathBase, false, type);

        // A missing or empty temp file is always refetched. A non-empty one is kept only if its
        // MD5 equals descriptor.md5, so a partial or stale download gets replaced.
        boolean refetch = !temp.exists() || temp.length() <= 0;
        if (!refetch) {
            refetch = !TextUtils.equals(descriptor.md5, FileUtils.getMd5(temp));
        }

        if (refetch) {
            // download the archive into the temp file
            InputStream fetchedStream = null;
            try {
                // Exceptions from opening the stream are swallowed, and a null stream becomes
                // failure code 1.
                fetchedStream = BundleHelper.openStream(descriptor.url, context.timeout, options);
            } catch (Throwable e) {
            }
            if (fetchedStream == null) {
                BundleHelper.notifyFailure(options, 1, this);
                return;
            }
            long saved = storage.a(tempPathBase, fetchedStream, true, type);
            if (saved <= 0) {
                BundleHelper.notifyFailure(options, 11, this);
                return;
            }

            if (temp != null && !temp.exists()) {
                BundleHelper.notifyFailure(options, 11, this);
                return;
            }

            // An archive with the wrong MD5 is deleted so the next attempt downloads it again.
            if (!TextUtils.equals(descriptor.md5, FileUtils.getMd5(temp))) {
                FileUtils.delete(temp);
                BundleHelper.notifyFailure(options, 3, this);
                return;
            }
        }

        // Measured from start, so the Fetch time includes the cache checks, and when the temp file
        // is reused it covers no download.
        MetricsReporter.report("Fetch", (System.currentTimeMillis() - start), true,
                BundleHelper.getBundleKey(bundle, version.md5), options.bringToFront, options.cleanInstall);

        try {
            long unzipStart = System.currentTimeMillis();

            ZipFile file = new ZipFile(temp);
            // The archive must hold exactly one entry. For example, a zip with two entries fails
            // with code 4 and the temp file is removed.
            if (file.size() != 1) {
                closeQuietly(file);
                FileUtils.delete(temp);
                BundleHelper.notifyFailure(options, 4, this);
                return;
            }

            ZipEntry bundleEntry = (ZipEntry) file.entries().nextElement();
            if (bundleEntry == null) {
                closeQuietly(file);
                FileUtils.delete(temp);
                BundleHelper.notifyFailure(options, 4, this);
                return;
            }

            // The old version file is cleared before the entry is written in its place. The temp
            // archive is deleted once the entry has been copied, whether or not the later checks
            // pass.
            FileUtils.delete(bundleVersionDir);

            try {
                FileUtils.writeToFile(bundleVersionDir, file.getInputStream(bundleEntry));
            } finally {
                closeQuietly(file);
            }

            FileUtils.delete(temp);

            if (!bundleVersionDir.exists()) {
                BundleHelper.notifyFailure(options, 5, this);
                return;
            }

            // This second MD5 check is on the extracted file against version.md5, separate from
            // the archive check against descriptor.md5.
            if (!TextUtils.equals(version.md5, FileUtils.getMd5(bundleVersionDir))) {
                FileUtils.delete(bundleVersionDir);
                BundleHelper.notifyFailure(options, 3, this);
                return;
            }

            String target = "unzip" + File.separator + bundle + File.separator + version.md5;

            try {
                // The extracted version file is itself a zip, and its contents are unpacked under
                // the unzip target.
                file = new ZipFile(bundleVersionDir);
                long unzipSize = FileUtils.unzip(file, target, storage, type);

                MetricsReporter.report("Unzip", (System.currentTimeMillis() - unzipStart), true,
                        BundleHelper.getBundleKey(bundle, version.md5), options.bringToFront, options.cleanInstall);

                // A non-positive unpacked size is failure 6, and the version file is deleted so
                // the next run starts over.
                if (unzipSize > 0) {

                    MetricsReporter.report("Total", (System.currentTimeMillis() - start), true,
                            BundleHelper.getBundleKey(bundle, version.md5), options.bringToFront, options.cleanInstall);

                    BundleHelper.notifySuccess(options, storage.c(target, true, type), this);
                } else {
                    FileUtils.delete(bundleVersionDir);
                    BundleHelper.notifyFailure(options, 6, this);
                }
            } catch (Throwable e) {
                // Any error while unpacking also discards the version file.
                FileUtils.delete(bundleVersionDir);
                BundleHelper.notifyFailure(options, 6, this);
            } finally {
                closeQuietly(file);
            }
        } catch (IOException e) {
            // Covers I/O errors outside the unpacking step, such as opening or reading the temp
            // archive.
            BundleHelper.notifyFailure(options, 5, this);
            return;
        }
    }

    /**
     * Null-safe close that swallows IOException, so cleanup never replaces the failure being
     * reported.
     */
    private static void closeQuietly(ZipFile zip) {
        if (zip == null) {
            return;
        }
        try {
            zip.close();
        } catch (IOException ignored) {
        }
    }
}
