/*
 * Replaces the finish step for tasks that ask for unzipping, when the downloaded file starts with
 * the expected four-byte header and holds exactly one entry outside META-INF. It verifies the
 * archive, extracts that entry into an unzip folder under the task directory, deletes the archive
 * and records the extracted file's MD5, task id and path in UnzipCache. Any other finished
 * download goes through the parent's plain verify path. Extraction errors post code 4, the same
 * code the parent posts on failure.
 */
package com.dianping.mega.listener;

import android.text.TextUtils;

import com.dianping.mega.core.MegaResult;
import com.dianping.mega.core.MegaTask;
import com.dianping.mega.security.VerifyHelper;
import com.dianping.mega.unzip.Unzip;
import com.dianping.mega.unzip.UnzipCache;
import com.dianping.mega.utils.Md5Tool;
import com.dianping.starman.DownloadCenter;
import com.dianping.starman.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 内部的处理流程，包括 压缩等
 */
public class UnzipExecutorListener extends SimpleExecutorListener {
    static {
        com.meituan.android.paladin.b.a("3439001cc1bf915c722101224a634d91");
    }

    private static final String META_REGEX = "\\bMETA-INF\\/.*";

    public UnzipExecutorListener(MegaTask task, MegaResult result) {
        super(task, result);
    }


    @Override
    public void onTaskFinish(DownloadTask downloadTask) {
        // Holds the archive path until a successful extraction replaces it; the parent path
        // reports it as is when unzipping is not possible.
        result.setFilePath(downloadTask.getAbsolutePath());
        if (canUnZip(megaTask)) {
            result.setStatus(downloadTask.getStatusCode());
            megaTask.getUiScheduler().scheduleRun(2);
            if (VerifyHelper.doVerify(megaTask, result)) {
                File file = new File(megaTask.getDir() + File.separator + "unzip");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // When the unzip path exists but is not a directory, extraction is skipped and
                // code 3 is still posted with the archive path left in the result.
                if (file.isDirectory()) {
                    try {
                        String filePath = unZip(file.getAbsolutePath(), downloadTask.getAbsolutePath());
                        result.setFilePath(filePath);
                        //如果是zip文件，应该删除zip包
                        DownloadCenter.instance()
                                .breakPointManager()
                                .get(downloadTask.getId())
                                .removeFile();
                        Unzip unzip = new Unzip();
                        // The MD5 is of the extracted file, since the result's path now points at
                        // it, not at the deleted archive.
                        unzip.setMd5(Md5Tool.getFileMD5(new File(
                                result.getFilePath())));
                        unzip.setId(megaTask.getId());
                        unzip.setPath(filePath);
                        UnzipCache.getInstance().addCache(unzip);
                    } catch (IOException e) {
                        e.printStackTrace();
                        megaTask.getUiScheduler().scheduleRun(4);
                        return;
                    }
                }
                megaTask.getUiScheduler().scheduleRun(3);
            } else {
                DownloadCenter.instance()
                        .breakPointManager()
                        .get(downloadTask.getId())
                        .removeFile();
                megaTask.getUiScheduler().scheduleRun(4);
            }
        } else {
            super.onTaskFinish(downloadTask);
        }
    }

    /**
     * All four conditions must hold; the later checks open the file, so the flag and empty-path
     * tests run first and short-circuit them.
     */
    private boolean canUnZip(MegaTask megaTask) {
        return megaTask.needUnZip() && !TextUtils.isEmpty(megaTask.getDownloadedFilePath())
                && isZipFile(
                megaTask.getDownloadedFilePath()) && oneFileInZip(
                megaTask.getDownloadedFilePath());
    }

    /**
     * 用于判定是否是zip包
     *
     * @param path zip包的文件路径
     */
    private boolean isZipFile(String path) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "r");
            // readInt reads the first four bytes big-endian; a file shorter than that throws
            // EOFException and a missing one FileNotFoundException, both caught so the method
            // returns false.
            long n = raf.readInt();
            return (n == 0x504B0304);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Counts entries whose whole name does not match META_REGEX: an archive holding
     * META-INF/MANIFEST.MF and data.bin counts 1 and passes, while an empty archive or one with
     * two data files fails. A file JarFile cannot open leaves the count at 0.
     */
    private boolean oneFileInZip(String filePath) {
        int count = 0;
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(filePath);
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (!entry.getName().matches(META_REGEX)) {
                    count++;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return count == 1;
    }

    /**
     * Extracts only the first entry outside META-INF into saveDir and returns its path, or an
     * empty string when there is no such entry. A directory entry returns its path, ending in a
     * slash, without creating anything. saveDir must already exist, and an existing file of the
     * same name is replaced.
     */
    public static String unZip(String saveDir, String filePath) throws IOException {
        File file = new File(filePath);
        JarFile jf = new JarFile(file);
        try {
            Enumeration<JarEntry> entries = jf.entries();
            while (entries.hasMoreElements()) {
                JarEntry je = entries.nextElement();
                if (je.getName().matches(META_REGEX)) {
                    continue;
                }
                String outFileName = saveDir + File.separator + je.getName();
                File outFile = new File(outFileName);
                if (outFileName.endsWith("/")) {
                    // 文件夹
                    return outFileName;
                }
                // 防止条目名称跳出解压目录
                if (!outFile.getCanonicalPath().startsWith(new File(saveDir).getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry is outside of the target dir: " + je.getName());
                }
                if (outFile.exists()) {
                    outFile.delete();
                }
                outFile.createNewFile();
                InputStream in = jf.getInputStream(je);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(outFile);
                    // Copies in 8192-byte chunks, writing only the r bytes that each read
                    // returned.
                    byte[] bys = new byte[8192];
                    int r;
                    while ((r = in.read(bys)) != -1) {
                        out.write(bys, 0, r);
                    }
                } finally {
                    if (out != null) {
                        out.close();
                    }
                    in.close();
                }
                //现在仅用于只有一个zip
                return outFileName;
            }
            return "";
        } finally {
            jf.close();
        }
    }


}
