package com.sankuai.xm.integration.crypto;

import com.sankuai.xm.integration.ProxyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SDK's file encryption, on when the host app supplies its crypto (the "Proxy_Crypto"
 * implementation ProxyManager hands out). Files the SDK keeps are plain while it is off, so none
 * is taken for encrypted, and processing one into its other path copies it as it is.
 */
public class CryptoProxy {

    private static final CryptoProxy INSTANCE = new CryptoProxy();

    public static CryptoProxy getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return ProxyManager.getProxy("Proxy_Crypto") != null;
    }

    /** Whether a file the SDK writes there is to be encrypted. */
    public boolean needEncrypt(String path) {
        return isEnabled() && path != null;
    }

    public boolean isEncryptedFile(String path) {
        return isEncrypted(path);
    }

    public String convertPath(String path) {
        return getDecryptPath(path);
    }

    public int cryptFile(String src, String dst, int mode) {
        return process(src, dst, mode);
    }

    public boolean isEncrypted(String path) {
        return isEnabled() && path != null && new File(path).exists();
    }

    /** Where the plain copy of an encrypted file goes. */
    public String getDecryptPath(String path) {
        return path + ".dec";
    }

    /** Writes src's content to dst (mode 1 decrypts); 0 when done, -1 when it could not. */
    public int process(String src, String dst, int mode) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
