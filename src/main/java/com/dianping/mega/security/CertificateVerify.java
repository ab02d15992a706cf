/*
 * Checks that every non-META-INF entry of the downloaded archive carries a JAR signing certificate
 * that verifies against the public key of this app's first signing certificate. The key is loaded
 * once in the constructor; if loading failed, the stored exception makes every later verify return
 * false. Each entry is read in full before its certificates are requested, and the archive is
 * closed whether or not a check throws.
 */
package com.dianping.mega.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dianping.mega.core.MegaTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 只校验一个证书
 */
public class CertificateVerify implements Verify {
    static {
        com.meituan.android.paladin.b.a("08efecf213754b8e1ec97d47fb74b25c");
    }

    private static final String META_REGEX = "\\bMETA-INF\\/.*";

    private String zipPath;

    private PublicKey publicKey;

    /**
     * Non-null only when init could not find the package or parse its signature as X.509; verify
     * checks it before opening the archive.
     */
    private Throwable initException;

    public CertificateVerify(Context context) {
        init(context);
    }

    public void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            final byte[] cert = info.signatures[0].toByteArray();
            Certificate certificate = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(cert));
            publicKey = certificate.getPublicKey();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            initException = e;
        } catch (CertificateException e) {
            e.printStackTrace();
            initException = e;
        }
    }

    @Override
    public boolean verify(MegaTask target) {
        zipPath = target.getDownloadedFilePath();
        if (initException != null) {
            return false;
        }
        // Starts true, so an archive with no entries outside META-INF passes; the first entry that
        // fails stops the loop.
        boolean result = true;
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(zipPath);
            Enumeration<JarEntry> jarEntries = jarFile.entries();
            while (jarEntries.hasMoreElements()) {
                JarEntry jarEntry = jarEntries.nextElement();
                if (!jarEntry.getName().matches(META_REGEX) && !verifyJarEntry(jarEntry, jarFile)) {
                    result = false;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            // 如果使用JarFile的时候，就要手动关闭他
            // 这样，才能删除临时文件
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Passes if at least one of the entry's certificates verifies against the app key; an unsigned
     * entry yields null certificates and fails.
     */
    private boolean verifyJarEntry(JarEntry entry, JarFile jarFile) {
        boolean result = false;
        Certificate[] certs = loadCertificated(jarFile, entry);
        if (certs != null) {
            for (Certificate cert : certs) {
                try {
                    cert.verify(publicKey);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns null when reading the entry throws an IOException or SecurityException, which
     * verifyJarEntry counts as a failed entry.
     */
    private Certificate[] loadCertificated(JarFile jarFile, JarEntry jarEntry) {
        try {
            byte[] buffer = new byte[1024];
            BufferedInputStream bufferedInputStream = new BufferedInputStream(
                    jarFile.getInputStream(jarEntry));
            // 读完条目内容后才能取得证书
            while (bufferedInputStream.read(buffer, 0, buffer.length) != -1) {
            }
            bufferedInputStream.close();
            return jarEntry != null ? jarEntry.getCertificates() : null;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getFailedCode() {
        // VerifyHelper writes this code into MegaResult's status when the certificate check fails.
        return -2002;
    }
}
