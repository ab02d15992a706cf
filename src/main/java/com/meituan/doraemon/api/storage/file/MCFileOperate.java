/*
 * Static helpers over java.io.File that create, list, copy, move, read, write, append, delete,
 * hash and measure files and directories by path. I/O failures are reported through false, null, 0
 * or -1 return values, with IOExceptions caught inside the methods. moveFile is built from
 * copyFile followed by a recursive delete, and getFileSize and delete(File) both walk directory
 * trees depth-first. getFileList packs each entry into a FileInfo and gets its time from
 * getFileCreateTime. That method reads the creation attribute on Android O and later and falls
 * back to the modification time.
 */
package com.meituan.doraemon.api.storage.file;

import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.utils.DigestUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件操作
 *  文件剪切
 *  文件拷贝
 *  文件删除
 *  文件创建
 *  文件追加
 *  文件读取
 *  目录创建
 *  目录删除
 *  目录读取
 *  文件摘要
 *  文件是否存在
 *  文件大小
 */
public class MCFileOperate {
    static {
        b.a("d23956fb964faa24c79f5ffe097db3aa");
    }

    // 创建文件夹
    static public boolean mkdir(String dirPath, boolean recursive) {
        if (null == dirPath) {
            return false;
        }

        File dir = new File(dirPath);
        // An existing path, file or directory, returns false, so "already there" and "creation
        // failed" look the same to callers.
        if (dir.exists()) {
            return false;
        }

        // mkdirs also creates missing parents; mkdir fails when the parent is absent.
        if (recursive) {
            return dir.mkdirs();
        } else {
            return dir.mkdir();
        }
    }

    // 读取文件夹
    static public List<String> readdir(String dirPath) {
        if (null == dirPath) {
            return null;
        }
        File dir = new File(dirPath);
        // list() gives bare names, not full paths. A missing path, a regular file or an unreadable
        // directory all give null, while an empty directory gives an empty fixed-size list.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                return Arrays.asList(children);
            }
        }
        return null;
    }

    // 创建空文件
    public static File createFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        File file = new File(filePath);
        // Anything already at the path is returned as is, without checking that it is a regular
        // file.
        if (file.exists()) {
            return file;
        }

        // Parents are created first because createNewFile fails when the parent directory does not
        // exist.
        if (!file.getParentFile().exists()) {
            if (!file.getParentFile().mkdirs()) {
                return null;
            }
        }

        boolean flag = false;
        try {
            // createNewFile returns false if the file appeared in between, and that case also ends
            // in null.
            flag = file.createNewFile();
        } catch (IOException ignored) {
        }

        return flag ? file : null;
    }

    // 获取文件和目录大小
    static public int getFileSize(String path) {
        if (null == path) {
            return 0;
        }

        File target = new File(path);
        return getFileSize(target);
    }

    // 获取文件和目录大小
    static public int getFileSize(File file) {
        if (null == file) {
            return 0;
        }

        int result = 0;

        // Files count their length cast to int, directories the recursive sum of their children,
        // and a missing path 0. Example: a directory with a 100-byte file and a subdirectory
        // holding a 50-byte file gives 150.
        if (file.isFile()) {
            result = (int) file.length();
        } else if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null && children.length > 0) {
                for (File child : children) {
                    result += getFileSize(child);
                }
            }
        }
        return result;
    }

    // 判断文件是否存在
    static public boolean exists(String filePath) {
        if (null == filePath) {
            return false;
        }

        File file = new File(filePath);
        return file.exists();
    }

    // 移动文件
    static public boolean moveFile(String fromPath, String toPath) {
        if (null == fromPath || null == toPath) {
            return false;
        }

        File file = new File(toPath);
        // copyFile refuses a destination whose parent is missing, so the parent chain is made here
        // first. The mkdirs result is unchecked; a failure shows up as false from copyFile.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        boolean flag = copyFile(fromPath, toPath);
        // The source is removed only after a full copy. The delete result is not checked, so true
        // reports the copy, not the removal.
        if (flag) {
            MCFileOperate.delete(fromPath);
        }
        return flag;
    }

    // 复制文件
    static public boolean copyFile(String fromPath, String toPath) {
        if (null == fromPath || null == toPath) {
            return false;
        }

        File from = new File(fromPath);
        // Only regular files are copied; directories and missing sources return false.
        if (!from.isFile()) {
            return false;
        }

        if (!from.exists()) {
            return false;
        }
        File to = new File(toPath);
        // Unlike moveFile, missing destination parents are not created here.
        if (to.getParentFile() != null && !to.getParentFile().exists()) {
            return false;
        }

        boolean canCreate = true;
        // An existing destination is deleted and recreated; if that delete fails, nothing is
        // written and false is returned.
        if (to.exists()) {
            canCreate = to.delete();
        }

        if (canCreate) {
            try {
                // If createNewFile throws, canCreate keeps its true value and the FileOutputStream
                // below still tries to open the file.
                canCreate = to.createNewFile();
            } catch (IOException ignored) {
            }
        }

        if (canCreate) {
            BufferedInputStream bufferedInputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(from));
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(to));
                // Copies in 4 KB chunks, writing only the count actually read each time, until
                // read returns -1 at end of stream.
                byte[] buffer = new byte[1024 * 4];
                for (int count = 0; (count = bufferedInputStream.read(buffer)) != -1; ) {
                    bufferedOutputStream.write(buffer, 0, count);
                }

                bufferedOutputStream.flush();
            } catch (Exception e) {
                // The finally block still closes both streams, and a partly written destination
                // stays on disk.
                return false;
            } finally {
                try {
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                } catch (IOException ignored) {
                }

                try {
                    if (bufferedOutputStream != null) {
                        bufferedOutputStream.close();
                    }
                } catch (IOException ignored) {
                }
            }
            return true;
        }

        return false;
    }

    // 读文件
    static public int readFile(String filePath, String encoding, char[] buffer) {
        // Bad arguments give 0, while a missing, unreadable or failing file gives -1, so callers
        // can tell these apart; success gives the number of chars read.
        if (null == filePath || null == buffer || 0 == buffer.length || null == encoding) {
            return 0;
        }

        File sourceFile = new File(filePath);
        if (!sourceFile.exists()) {
            return -1;
        }

        // Read permission is requested, but canRead decides; a file that stays unreadable returns
        // -1.
        sourceFile.setReadable(true);
        if (!sourceFile.canRead()) {
            return -1;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(sourceFile), encoding));

            // 读到buffer
            int offset = 0;
            int len;
            // Loops because one read may return fewer chars than asked. Example: a 10-char file
            // with a 4-char buffer returns 4; a 3-char file returns 3 and leaves the rest of the
            // buffer untouched.
            while (offset < buffer.length && (len = reader.read(buffer, offset, buffer.length - offset)) != -1) {
                offset += len;
            }
            return offset;
        } catch (IOException | IndexOutOfBoundsException e) {
            return -1;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    // 追加文件
    static public boolean appendFile(String filePath, String content, String encoding) {
        if (null == filePath || null == content || null == encoding) {
            return false;
        }

        File sourceFile = new File(filePath);
        // Unlike writeFile, appending never creates the file.
        if (!sourceFile.exists()) {
            return false;
        }

        sourceFile.setWritable(true);
        if (!sourceFile.canWrite()) {
            return false;
        }

        // Needs usable space of at least the content's char count plus 4096; for example, 1000
        // chars need 5096 free bytes. Chars are compared, not encoded bytes.
        if (sourceFile.getUsableSpace() < content.length() + 4096) {
            return false;
        }

        Writer appender = null;
        try {
            // The true flag opens the stream in append mode, so the existing bytes stay.
            appender = new OutputStreamWriter(new FileOutputStream(sourceFile, true), encoding);
            appender.append(content);
            appender.flush();
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (appender != null) {
                    appender.close();
                }
            } catch (IOException ignored) {
            }
        }
        return true;
    }

    // 写文件
    static public boolean writeFile(String filePath, String content, String encoding) {
        if (null == filePath || null == content || null == encoding) {
            return false;
        }

        File sourceFile = new File(filePath);

        Writer appender = null;
        try {
            // An absent file is created here, and its parent must already exist. This runs inside
            // the try, so an IOException from creation returns false.
            if (!sourceFile.exists() && !sourceFile.createNewFile()) {
                return false;
            }

            sourceFile.setWritable(true);
            if (!sourceFile.canWrite()) {
                return false;
            }

            // Same free-space margin as appendFile: content length plus 4096.
            if (sourceFile.getUsableSpace() < content.length() + 4096) {
                return false;
            }

            // The false flag truncates, so earlier content is replaced.
            appender = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(sourceFile, false), encoding));
            appender.write(content);
            appender.flush();
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (appender != null) {
                    appender.close();
                }
            } catch (IOException ignored) {
            }
        }
        return true;
    }

    // 删除文件
    static public boolean deleteFile(String filePath) {
        if (null == filePath) {
            return false;
        }

        File target = new File(filePath);
        // Only regular files are removed; directories and missing paths return false untouched.
        if (target.isFile() && target.exists()) {
            return target.delete();
        }
        return false;
    }

    // 删除文件夹或者文件
    static public boolean delete(String path) {
        if (null == path) {
            return false;
        }

        File target = new File(path);
        return delete(target);
    }

    // 删除文件夹或者文件
    static public boolean delete(File file) {
        if (null == file) {
            return false;
        }

        if (file.isFile()) {
            return file.delete();
        } else if (file.isDirectory()) {
            // Children go first because File.delete only removes empty directories. Their results
            // are ignored; if any child survives, the final delete of this directory fails and the
            // whole call returns false.
            File[] childFiles = file.list() != null ? file.listFiles() : null;
            if (childFiles != null && childFiles.length > 0) {
                for (File childFile : childFiles) {
                    delete(childFile);
                }
            }

            return file.delete();
        } else {
            // Missing paths land here.
            return false;
        }
    }

    // 删除文件夹
    static public boolean deleteDir(String path, boolean recursive) {
        if (null == path) {
            return false;
        }

        File target = new File(path);
        // Without recursive, File.delete fails on a non-empty directory; non-directory paths
        // return false.
        if (target.isDirectory()) {
            if (recursive) {
                return delete(target);
            } else {
                return target.delete();
            }
        }
        return false;
    }

    // 获取文件摘要值
    static public String getFileDigestAlgorithm(String filePath, String algorithm) {
        if (filePath == null) {
            return null;
        }

        File file = new File(filePath);
        // Only "md5" and "sha1" match, case-sensitively. Any other name, a missing file or an MD5
        // IOException returns null.
        if (file.exists()) {
            switch (algorithm) {
                case "md5":
                    try {
                        return DigestUtils.getFileMD5(file);
                    } catch (IOException ignored) {
                    }
                    break;
                case "sha1":
                    return DigestUtils.getFileSHA1(file);
            }
        }

        return null;
    }

    /**
     * 获取文件夹下的文件列表
     *
     * @param dirPath 文件夹路径
     * @return 文件列表，文件夹不存在时为 null
     */
    public static List<FileInfo> getFileList(String dirPath) {
        if (dirPath == null) {
            return null;
        }
        // listFiles gives null for a non-directory or unreadable path, which becomes the
        // documented null; an empty directory gives an empty list.
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return null;
        }
        List<FileInfo> fileList = new ArrayList<>();
        for (File temp : files) {
            FileInfo fileInfo = new FileInfo();
            // Only the entry name is stored, not the full path.
            fileInfo.filePath = temp.getName();
            fileInfo.size = (int) temp.length();
            // Milliseconds become whole seconds as text; for example, 1500999 ms becomes "1500".
            fileInfo.createTime = String.valueOf(getFileCreateTime(temp.getAbsolutePath()) / 1000);
            fileList.add(fileInfo);
        }
        return fileList;
    }

    /**
     * 获取文件创建时间（毫秒时间戳）
     */
    public static long getFileCreateTime(String filePath) {
        if (filePath == null) {
            return 0;
        }
        // java.nio.file exists only from API 26. Older versions, and any attribute read failure,
        // fall back to lastModified, which is 0 for a missing file. NOFOLLOW_LINKS makes a
        // symbolic link report its own attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                BasicFileAttributes attr = Files.readAttributes(Paths.get(filePath), BasicFileAttributes.class,
                        LinkOption.NOFOLLOW_LINKS);
                return attr.creationTime().toMillis();
            } catch (Exception e) {
            }
        }
        return new File(filePath).lastModified();
    }
}
