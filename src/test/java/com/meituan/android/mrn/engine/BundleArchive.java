package com.meituan.android.mrn.engine;

import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MRNUpdateAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test helper: MRN bundle archives as the update server hands them out (a zip holding the bundle's zip0). */
public final class BundleArchive {

    private BundleArchive() {
    }

    /** Publishes name at version on the stand-in: its archive served at /mrn/NAME_VERSION.zip, both md5s right. */
    public static void publish(MerchantApiServer server, String name, String version) throws Exception {
        byte[] zip0 = zip(name + "/meta.json", "{\"name\":\"" + name + "\",\"version\":\"" + version + "\",\"biz\":\"gc\"}",
                name + "/index.js", "__fbBatchedBridge;");
        byte[] archive = zip(name + ".zip0", zip0);
        String path = "/mrn/" + name + "_" + version + ".zip";
        server.<FileAnswers>answers(FileAnswers.class).put(path, archive);
        server.<MRNUpdateAnswers>answers(MRNUpdateAnswers.class).publish(name, version, server.baseUrl() + path, md5(archive), md5(zip0));
    }

    /** A zip of the entries: name, content (text or bytes), name, content... */
    public static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write(entries[i + 1] instanceof byte[] ? (byte[]) entries[i + 1] : ((String) entries[i + 1]).getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
