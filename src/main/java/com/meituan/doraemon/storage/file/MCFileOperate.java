/*
 * Static helpers on java.io.File for creating, listing, sizing, copying, moving, reading, writing,
 * deleting and hashing files and directories. Failures and null paths are reported as false, null,
 * 0 or -1, and I/O exceptions are caught rather than passed on. Several methods build on one
 * another. moveFile is copyFile followed by delete. deleteDir and delete(String) recurse through
 * delete(File). getFileList gets creation times from getFileCreateTime. The path form of
 * getFileSize wraps its File form.
 */
package com.meituan.doraemon.storage.file;

import android.os.Build;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.utils.DigestUtils;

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
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件相关操作.
 * 文件相关的都在这
 */
public class MCFileOperate {
    static {
        b.a("9df9115e0f062d3a5ac0f540707676e4");
    }

    /**
     * 创建文件夹.
     *
     * @param dirPath   文件夹路径 path.
     * @param recursive 是否递归创建文件夹. 如果递归创建, 则其所有的 不存在的父目录都会被创建.
     * @return true 代表创建成功.
     */
    public static boolean mkdir(String dirPath, boolean recursive) {

        if (dirPath == null) {
            return false;
        }
        File dir = new File(dirPath);
        // An existing path, whether file or directory, returns false, so false here does not mean
        // the directory is missing.
        if (dir.exists()) {
            return false;
        }
        // mkdirs also creates missing parents, whereas mkdir fails when the parent is absent, for
        // example a/b with no a.
        if (recursive) {
            return dir.mkdirs();
        } else {
            return dir.mkdir();
        }
    }

    /**
     * 读取文件夹.
     *
     * @param dirPath 文件夹路径
     * @return 文件（夹）相对路径列表. 只会返回当前目录下的内容相对于当前文件的path, 不递归
     */
    public static List<String> readdir(String dirPath) {
        if (dirPath == null) {
            return null;
        }

        File dir = new File(dirPath);
        // Returns names only, not full paths, one level deep; a plain file or missing path returns
        // null.
        if (dir.isDirectory()) {
            return Arrays.asList(dir.list());
        } else {
            return null;
        }
    }

    /**
     * 获取文件信息
     *
     * @param dirPath 文件夹路径
     * @return 文件列表 File列表
     */
    public static List<FileInfo> getFileList(String dirPath) {
        if (dirPath == null) {
            return null;
        }

        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            List<FileInfo> fileList = new ArrayList<>();
            // Lists one level, and subdirectories appear as entries too, with their size taken
            // from File.length.
            for (File temp : dir.listFiles()) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.filePath = temp.getName();
                fileInfo.size = (int) temp.length();
                // The millisecond time is divided down to whole seconds and kept as text, so 1500
                // ms becomes "1".
                fileInfo.createTime = String.valueOf(getFileCreateTime(temp.getAbsolutePath()) / 1000);
                fileList.add(fileInfo);
            }
            return fileList;
        }
        return null;
    }

    /**
     * 获取文件创建时间
     * 时间戳
     *
     * @param filePath 文件路径
     * @return long 时间戳
     */
    public static long getFileCreateTime(String filePath) {
        if (filePath == null) {
            return 0;
        }

        // Creation time is readable through java.nio.file only from API 26. NOFOLLOW_LINKS reads a
        // symbolic link's own attributes rather than its target's.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Path path = Paths.get(filePath);
                BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class,
                        LinkOption.NOFOLLOW_LINKS);
                return attr.creationTime().toMillis();
            } catch (Exception e) {
            }
        }

        // Reached on older versions or when reading attributes throws, and gives the last-modified
        // time instead, which File returns as 0 for a missing file.
        File file = new File(filePath);
        return file.lastModified();
    }

    /**
     * 获取filePath指向的文件大小
     *
     * @param filePath 文件路径
     * @return 返回文件大小，以 byte为单位.
     */
    public static int getFileSize(String filePath) {
        if (filePath == null) {
            return 0;
        }

        return getFileSize(new File(filePath));
    }

    /**
     * 获取file指向的文件大小
     *
     * @param file 文件句柄
     * @return 返回文件大小，以 byte为单位.
     */
    public static int getFileSize(File file) {
        if (file == null) {
            return 0;
        }

        // A regular file gives its length, and a directory gives the sum over its tree by
        // recursing into each child; anything else, such as a missing path, gives 0.
        if (file.isFile()) {
            return (int) file.length(); // file bytes
        } else if (file.isDirectory()) {
            int length = 0;
            for (File f : file.listFiles()) // recursive
                length += getFileSize(f);
            return length;
        } else {
            return 0;
        }
    }

    /**
     * 某个路径的文件或文件夹是否存在.
     *
     * @param filePathAndName 文件路径
     * @return true 如果文件（夹）存在.
     */
    public static boolean exists(String filePathAndName) {
        if (filePathAndName == null) {
            return false;
        }
        File file = new File(filePathAndName);
        return file.exists();
    }

    /**
     * 移动一个文件.
     * src文件将移动到dst上
     *
     * @param srcPath 文件路径
     * @param dstPath 目标路径
     * @return true 移动成功
     */
    public static boolean moveFile(String srcPath, String dstPath) {
        if (srcPath == null || dstPath == null) {
            return false;
        }
        // The source is deleted only after a complete copy. If that delete fails, both files
        // remain and true is still returned.
        boolean ret = copyFile(srcPath, dstPath);
        if (ret) {
            delete(srcPath);
        }
        return ret;
    }

    /**
     * Copies a regular file byte for byte, replacing any existing target. The target's parent
     * directory must already exist, because it is not created here.
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        if (srcPath == null || dstPath == null) {
            return false;
        }
        File src = new File(srcPath);
        if (src.isFile() && src.exists()) {
            File dstFile = new File(dstPath);
            File parentFile = dstFile.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                return false;
            }
            boolean ret = true;
            // An existing target is deleted first and recreated empty, and a false from either
            // step returns false before any byte is written.
            if (dstFile.exists()) {
                ret = dstFile.delete();
            }
            if (!ret) {
                return false;
            }
            try {
                ret = dstFile.createNewFile();
            } catch (IOException ex) {
            }
            if (!ret) {
                return false;
            }
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                in = new BufferedInputStream(new FileInputStream(src));
                out = new BufferedOutputStream(new FileOutputStream(dstFile));
                // Copies in 4096-byte chunks. A 10000-byte file takes reads of 4096, 4096 and 1808
                // bytes, then -1 triggers the flush and the return of true.
                byte[] bufferData = new byte[4096];
                while (true) {
                    int read = in.read(bufferData);
                    if (read != -1) {
                        out.write(bufferData, 0, read);
                    } else {
                        out.flush();
                        return true;
                    }
                }
            } catch (Exception e) {
                return false;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param filePath    文件路径
     * @param encoding    文件编码
     * @param keepString  输入数据. 读取的内容将用输入进行填充并丢弃多余的字符.
     * @return 实际读取的字符数. 这里会有几种返回值
     * -1 操作失败, 例如找不到路径, 可读权限等问题.
     * 0  参数为空或keepString长度为0
     */
    public static int readFile(String filePath, String encoding, char[] keepString) {
        // check param
        if (filePath == null || keepString == null || keepString.length == 0 || encoding == null) {
            return 0;
        }

        File file = new File(filePath);
        BufferedReader reader = null;
        try {
            // A missing or unreadable file gives -1, which callers can tell apart from the 0
            // returned for bad arguments.
            if (!file.exists()) {
                return -1;
            }
            // Tries to grant read permission without checking the result; canRead then decides.
            file.setReadable(true);
            if (!file.canRead()) {
                return -1;
            }

            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));

            int total = 0;
            // A read may return fewer chars than asked, so this loops until the buffer is full or
            // the stream ends. With a 10-char buffer and a 4-char file, it reads 4, then gets -1
            // and returns 4.
            while (true) {
                if (total >= keepString.length) {
                    break;
                }

                int sz = reader.read(keepString, total, keepString.length - total);
                if (sz == -1) {
                    break;
                }
                total += sz;
            }

            return total;
        } catch (IOException | IndexOutOfBoundsException ex) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            return -1;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * @param filePath   文件路径
     * @param data       输入数据. 写入文件的内容
     * @param encoding   文件编码
     * @return true 追加成功
     */
    public static boolean appendFile(String filePath, String data, String encoding) {
        // check param
        if (filePath == null || data == null || encoding == null) {
            return false;
        }

        File file = new File(filePath);
        OutputStreamWriter writer = null;
        try {
            // Appends only to an existing file and, unlike writeFile, never creates one.
            if (!file.exists()) {
                return false;
            }
            file.setWritable(true);
            if (!file.canWrite()) {
                return false;
            }
            // Requires usable space of at least 4096 plus the data's char count, so a 100-char
            // string needs 4196 bytes free.
            if (file.getUsableSpace() < 4096 + data.length()) {
                return false;
            }
            // append to file
            writer = new OutputStreamWriter(new FileOutputStream(file, true), encoding);
            writer.append(data);
            writer.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     *
     * @param filePath   文件路径
     * @param data       输入数据. 写入文件的内容
     * @param encoding   文件编码
     * @return true 写入成功
     */
    public static boolean writeFile(String filePath, String data, String encoding) {
        // check param
        if (filePath == null || data == null || encoding == null) {
            return false;
        }

        File file = new File(filePath);
        BufferedWriter writer = null;
        try {
            // if file not exist, create it
            if (!file.exists()) {
                // A missing file is created first. If its parent directory is absent,
                // createNewFile throws and false is returned.
                if (!file.createNewFile()) {
                    return false;
                }
            }
            file.setWritable(true);
            if (!file.canWrite()) {
                return false;
            }
            if (file.getUsableSpace() < 4096 + data.length()) {
                return false;
            }
            // Passing false for append truncates the file, so the old content is fully replaced.
            writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(file, false), encoding));
            writer.write(data);
            writer.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 删除一个文件.
     *
     * @param filePath 文件路径 只能是文件路径 而非文件夹
     * @return true 删除成功
     */
    public static boolean deleteFile(String filePath) {
        if (filePath == null) {
            return false;
        }

        File file = new File(filePath);
        // Refuses directories; delete or deleteDir handle those.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }

        return false;
    }

    /**
     * 挺危险的操作.... 删除文件（执行后所有数据都不会保留.）
     *
     * @param filePath 文件（夹）路径
     * @return 删除文件（夹）是否成功, 不存在的文件返回false
     */
    public static boolean delete(String filePath) {
        if (filePath == null) {
            return false;
        }
        return delete(new File(filePath));

    }

    /**
     * 挺危险的操作.... 删除文件（执行后所有数据都不会保留.）
     *
     * @param f 文件（夹）句柄
     * @return 删除文件（夹）的成功与否
     */
    public static boolean delete(File f) {
        if (f == null) {
            return false;
        }
        // Works depth first, removing children before their directory. A child's failed delete is
        // ignored, so the final delete of the still non-empty directory then fails and returns
        // false.
        if (f.isFile()) {
            return f.delete();
        } else if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                delete(file);
            }
            return f.delete();
        }
        // A missing path returns false.
        return false;
    }

    /**
     * 删除文件夹.（执行后所有数据都不会保留.）
     *
     * @param dirPath   文件夹路径
     * @param recursive true  表示递归删除, 且必须删除目标目录.
     *                  false 表示如果文件夹不为空则不会删除
     * @return true 删除成功
     */
    public static boolean deleteDir(String dirPath, boolean recursive) {
        if (dirPath == null) {
            return false;
        }

        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            // Recursive mode clears the whole tree through delete(File). Non-recursive mode relies
            // on File.delete, which fails for a non-empty directory.
            if (recursive) {
                return delete(dir);
            } else {
                return dir.delete();
            }
        }
        return false;
    }

    /**
     *
     * @param filePath  文件路径
     * @param algorithm 摘要算法, md5 或 sha1
     * @return 返回文件摘要, 不支持的算法返回 null.
     */
    public static String getFileDigestAlgorithm(String filePath, String algorithm) {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        if (file.exists()) {
            String result = null;
            // The name must match exactly in lower case, so any other name, such as "MD5", leaves
            // result null.
            switch (algorithm) {
                case "md5":
                    try {
                        // An IOException while hashing is swallowed, leaving result null.
                        result = DigestUtils.getFileMD5(file);
                    } catch (IOException e) {
                    }
                    break;
                case "sha1":
                    result = DigestUtils.getFileSHA1(file);
                    break;
                default:
                    break;
            }
            return result;
        }
        // A missing file also returns null.
        return null;
    }
}
