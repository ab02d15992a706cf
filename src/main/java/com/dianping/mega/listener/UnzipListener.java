/*
 * Extends TaskListener for tasks that want unzipping. After a successful download, a ZIP archive
 * with exactly one entry outside META-INF is verified, extracted into an unzip folder under the
 * task directory, and recorded in UnzipCache under the task key, which ExecutorFactory later
 * consults to skip the download. Any other downloaded file falls back to TaskListener's plain
 * verify-and-report path. The archive checks and the verifiers read the path from the task's
 * status message, while extraction uses the download's file path.
 */
package com.dianping.mega.listener;

import android.text.TextUtils;

import com.dianping.mega.core.MegaTask;
import com.dianping.mega.core.StatusInfo;
import com.dianping.mega.security.SecurityChecker;
import com.dianping.mega.unzip.Unzip;
import com.dianping.mega.unzip.UnzipCache;
import com.dianping.mega.utils.Md5Tool;
import com.dianping.starman.DownloadTask;
import com.dianping.starman.Starman;
import com.meituan.android.paladin.Paladin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class UnzipListener extends TaskListener {

    static {
        Paladin.record("3439001cc1bf915c722101224a634d91");
    }

    public UnzipListener(MegaTask request, StatusInfo result) {
        super(request, result);
    }

    @Override
    public void onSuccess(DownloadTask task) {
        result.setMessage(task.getFilePath());
        // needsUnzip is false for a plain file or for an archive with zero or several payload
        // entries, so those take the superclass path below.
        if (needsUnzip(request)) {
            //如果需要解压，先校验文件md5再解压
            result.setCode(task.getResultCode());
            //        1. 校验文件 md5、签名
            if(SecurityChecker.verifyRequest(request,result)){
                try {
                    //解压
                    File file = new File(request.getDir() + File.separator +"unzip");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // If unzip already exists as a regular file, this test fails: extraction is
                    // skipped, the message keeps the download path, nothing is cached, and status
                    // 2 is still sent.
                    if (file.isDirectory()) {
                        String unzipPath = extractJar(file.getAbsolutePath(), task.getFilePath());
                        result.setMessage(unzipPath);
                        // The breakpoint record for the key is removed only after extraction has
                        // returned.
                        Starman.getInstance().getBreakPointManager().removeInfo(task.getKey());
                        Unzip unzip = new Unzip();
                        // The MD5 is taken over the extracted path just placed in the message, not
                        // over the downloaded archive.
                        unzip.setMd5( Md5Tool.getFileMD5(new File(result.getMessage())));
                        unzip.setId( request.getKey());
                        unzip.setPath(unzipPath);
                        // Cached under request.getKey(), so the next ExecutorFactory.create for
                        // that key returns UnzipExecutor.
                        UnzipCache.getInstance().addCache(unzip);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // Extraction errors, including an entry that resolves outside the unzip
                    // folder, report status 3 and return before status 2 is sent.
                    request.getHandler().sendStatus(3);
                    return;
                }

                request.getHandler().sendStatus(2);

            }else{
                //安全验证失败，等同于下载失败，需要删除
                Starman.getInstance().getBreakPointManager().removeInfo(task.getKey());
                request.getHandler().sendStatus(3);
            }
        } else {
            //不解压等同于父类行为
            super.onSuccess(task);
        }
    }

    /**
     * All four checks must pass. The ZIP checks run only on a non-empty path, and each one opens
     * the file itself.
     */
    private boolean needsUnzip(MegaTask task) {
        return task.isUnzip()
                && !TextUtils.isEmpty(task.getStatusMessage())
                && isZipFile(task.getStatusMessage())//判断文件格式
                && hasSingleEntry(task.getStatusMessage());//包内文件数量符合要求
    }

    //true：是zip压缩包 false :不是zip包
    private boolean isZipFile(String filePath) {
        boolean isZipFile = false;
        int testNum;

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(filePath, "r");
            testNum = raf.readInt();
            // 0x504B0304 is the ZIP local-file-header signature, and readInt reads the first four
            // bytes big-endian. A missing file, or one shorter than four bytes, throws and leaves
            // the result false.
            if (testNum == 0x504B0304) {
                isZipFile = true;
            } else {
                isZipFile = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(raf!=null){
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return isZipFile;
    }

    private boolean hasSingleEntry(String filePath) {
        int count = 0;//计数器 记录包内文件数量
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(filePath);
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry jarEntry = entries.nextElement();
                // matches needs the whole name to start with META-INF/, so only top-level META-INF
                // entries are skipped; directory entries are counted too.
                if (!jarEntry.getName().matches("\\bMETA-INF\\/.*")) {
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
        // Example: a jar holding META-INF/MANIFEST.MF and data.bin counts 1 and passes, while an
        // unreadable file counts 0 and fails.
        return count == 1;
    }

    /**
     * 根据原始打包文件，读取其jar包中的文件，
     *
     * @param unzipPath 读取后的文件存放的目录
     * @param jarPath original jar path
     * @return 解压出的文件路径，没有可解压的文件时为空字符串
     */
    public static String extractJar(String unzipPath, String jarPath) throws IOException {
        File file = new File(jarPath);
        // basePath is canonical and ends with a separator, so a sibling folder such as unzip2
        // cannot pass the prefix test below.
        String basePath = new File(unzipPath).getCanonicalPath() + File.separator;
        JarFile jarFile = new JarFile(file);
        try {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry jarEntry = entries.nextElement();
                if (!jarEntry.getName().matches("\\bMETA-INF\\/.*")) {
                    String entryPath = unzipPath + File.separator + jarEntry.getName();
                    File f = new File(entryPath);
                    // Example: with unzipPath /d/unzip, an entry named ../x resolves to /d/x,
                    // which is outside /d/unzip/, so it throws IOException.
                    if (!f.getCanonicalPath().startsWith(basePath)) {
                        throw new IOException("Entry is outside of the target dir: " + jarEntry.getName());
                    }
                    if (!entryPath.endsWith("/")) {
                        // An existing file at the target is replaced, not appended to.
                        if (f.exists()) {
                            f.delete();
                        }
                        f.createNewFile();
                        InputStream in = jarFile.getInputStream(jarEntry);
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(f);
                            byte[] buf = new byte[8192];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                        } finally {
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } finally {
                                in.close();
                            }
                        }
                        // Returns after the first non-META-INF entry, so only that entry is
                        // written.
                        return entryPath;
                    } else {
                        // A directory entry, named with a trailing slash, returns its path without
                        // creating anything on disk.
                        return entryPath;
                    }
                }
            }
            // Reached only when every entry lies under META-INF or the archive has no entries.
            return "";
        } finally {
            jarFile.close();
        }
    }

}
