/*
 * Checks that every file in a downloaded archive, apart from META-INF entries, carries a
 * certificate signed by the key of the app's own first signing certificate. The key is loaded once
 * in the constructor; if that fails, the error is kept and every later verify returns false.
 * verify opens the archive named by the task's status message and checks each entry in turn,
 * failing with code -2002 on the first entry that does not pass.
 */
package com.dianping.mega.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.dianping.mega.core.MegaTask;
import com.meituan.android.paladin.Paladin;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * SignatureVerifier : 对下载的包进行签名校验
 */
public class SignatureVerifier implements Verifier {
    /**
     * Set only when the package lookup or certificate parsing fails; any non-null value makes
     * verify fail.
     */
    private Throwable initError;//如果初始化时失败

    static {
        Paladin.record("08efecf213754b8e1ec97d47fb74b25c");
    }

    public SignatureVerifier(Context context) {
        loadPublicKey(context);
    }

    /**
     * 加载公钥
     */
    public void loadPublicKey(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate's public key is used.
            Signature signature = packageInfo.signatures[0];
            InputStream inputStream = new ByteArrayInputStream(signature.toByteArray());
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cerInfo = (X509Certificate) certificateFactory.generateCertificate(inputStream);//证书的详细信息
            publicKey = cerInfo.getPublicKey();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            initError = e;
        } catch (CertificateException e) {
            e.printStackTrace();
            initError = e;
        }

    }

    private String apkPath;//根据存放下载包路径，校验签名信息
    private PublicKey publicKey;

    @Override
    public boolean verify(MegaTask request) {
        apkPath = request.getStatusMessage();//下载包的路径存放在statusMessage
        // The path is stored before this check, but a failed key load returns false without
        // opening the file.
        if (initError != null) {
            return false;
        }
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(apkPath);
            Enumeration<JarEntry> jarEntryEnumeration = jarFile.entries();//包中每个文件
            while (jarEntryEnumeration.hasMoreElements()) {
                JarEntry jarEntry = jarEntryEnumeration.nextElement();
                // META-INF holds the signature files themselves, so those entries are not checked.
                if (jarEntry.getName().matches("\\bMETA-INF\\/.*"))//判断 META-INF 包内文件，跳过
                    continue;
                if (!verifyEntry(jarEntry, jarFile)) {
                    return false;
                }
            }
        } catch (IOException e) {
            // An archive that cannot be opened or read counts as failing.
            e.printStackTrace();
            return false;
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    private boolean verifyEntry(JarEntry je, JarFile jar) {
        //证书校验
        Certificate[] certs = readCertificates(jar, je);
        // An entry passes if any one of its certificates verifies against the app key; an entry
        // with no certificates fails.
        boolean verified = false;
        if (certs != null) {
            for (Certificate certificate : certs) {
                try {
                    // verify throws unless the certificate's signature checks out against the
                    // app's public key.
                    certificate.verify(publicKey);
                    verified = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return verified;
    }

    //读取 证书信息
    private Certificate[] readCertificates(JarFile jarFile, JarEntry je) {
        try {
            byte[] buffer = new byte[1024];
            InputStream inputStream = new BufferedInputStream(jarFile.getInputStream(je));
            while (inputStream.read(buffer, 0, buffer.length) != -1) {
                //读完整个条目后才能取得证书
            }
            inputStream.close();
            // Returns null when the entry is unsigned or reading it threw, including a
            // SecurityException that JarFile raises on a tampered entry.
            return je != null ? je.getCertificates() : null;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getErrorCode() {
        return -2002;
    }
}
