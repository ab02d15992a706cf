/*
 * Exposes file-system operations to callers by method key. Each handler reads string arguments
 * from the map and maps relative paths into the context's user, temp or cache root through
 * MCContext. It then delegates to MCFileOperate and reports either success or a numeric error code
 * through the callback. Most handlers resolve under the user-file root, while getFileInfo and the
 * saveFile source use the temp root. exists and copyFile accept paths beginning with "/" as given,
 * and copyFile then requires the canonical source to sit inside one of the three roots. writeFile,
 * and mkdir when not recursive, create the user sandbox first.
 */
package com.meituan.doraemon.api.modules;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.storage.file.FileInfo;
import com.meituan.doraemon.api.storage.file.MCFileOperate;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

public final class MCFileModule extends MCBaseModule {

    /**
     * Size ceiling in bytes: 10 * 1024 * 1024 = 10485760, which is 10 MiB. Only sizes strictly
     * below it are accepted.
     */
    public static final int MAX_LIMIT_SIZE = 10 * 1024 * 1024;

    static {
        b.a("56db8732a2256d8e80fceb06383f880e");
    }

    public MCFileModule(final MCContext container) {
        super(container);
    }

    @Override
    public void invoke(final String methodKey, final IModuleMethodArgumentMap args, final IModuleResultCallback callback) {
        // Fourteen method keys are dispatched here, and the key "delete" reaches deleteFile.
        // Unknown keys get a not-exist callback and a log line naming the key.
        switch (methodKey) {
            case "mkdir":
                mkdir(args, callback);
                break;
            case "rmdir":
                rmdir(args, callback);
                break;
            case "readdir":
                readdir(args, callback);
                break;
            case "readFile":
                readFile(args, callback);
                break;
            case "writeFile":
                writeFile(args, callback);
                break;
            case "delete":
                deleteFile(args, callback);
                break;
            case "exists":
                exists(args, callback);
                break;
            case "appendFile":
                appendFile(args, callback);
                break;
            case "saveFile":
                saveFile(args, callback);
                break;
            case "rename":
                rename(args, callback);
                break;
            case "copyFile":
                copyFile(args, callback);
                break;
            case "getFileInfo":
                getFileInfo(args, callback);
                break;
            case "getSavedFileList":
                getSavedFileList(args, callback);
                break;
            case "removeSavedFile":
                removeSavedFile(args, callback);
                break;
            default:
                ErrorCodeMsg.notExistFunctionCallBack(methodKey, callback);
                MCLog.codeLog(getModuleName(), "MethodKey:" + methodKey);
                break;
        }
    }

    /**
     * Mapping takes two steps. The context first translates the caller's path into sandbox form,
     * then resolves it under the user-file root. The temp and cache variants below differ only in
     * the second step.
     */
    private String getFilePath(final String pathStr) {
        final String path = getMCContext().filePathTranslateToSandBoxPath(pathStr);
        return getMCContext().getUserFilePath(path);
    }

    private String getTempFilePath(final String pathStr) {
        final String path = getMCContext().filePathTranslateToSandBoxPath(pathStr);
        return getMCContext().getTempFilePath(path);
    }

    private String getCacheFilePath(final String pathStr) {
        final String path = getMCContext().filePathTranslateToSandBoxPath(pathStr);
        return getMCContext().getCacheFilePath(path);
    }

    /**
     * Returns null when the map is null or lacks the key, so callers can treat null as "argument
     * missing" with a single check.
     */
    private String getStringValueByKey(@NonNull final IModuleMethodArgumentMap args, @NonNull final String key) {
        if (args != null && args.hasKey(key)) {
            return args.getString(key);
        }
        return null;
    }

    private String getEncodingType(final IModuleMethodArgumentMap args, final String defValue) {
        final String encoding = getStringValueByKey(args, "encoding");
        // Upper-casing with Locale.ROOT turns "utf-8" into "UTF-8" regardless of the device
        // locale, so locale case rules cannot change the charset name. When the key is absent, the
        // given default is returned unchanged.
        return encoding != null ? encoding.toUpperCase(Locale.ROOT) : defValue;
    }

    /**
     * A size of exactly 10485760 fails and 10485759 passes. Any negative size also passes, since
     * only the upper bound is compared.
     */
    private boolean checkFilesSizeValide(final String file) {
        final long size = MCFileOperate.getFileSize(file);
        return size < MAX_LIMIT_SIZE;
    }

    private void createSandbox() {
        getMCContext().createUserSandbox();
    }

    /**
     * Decides whether a path lies under one of the three context roots. Each root is obtained by
     * resolving an empty relative path against it.
     */
    private boolean isInsideSandbox(final String path) {
        final String[] bases = {
                getMCContext().getUserFilePath(""),
                getMCContext().getTempFilePath(""),
                getMCContext().getCacheFilePath("")
        };
        try {
            // The canonical form resolves "..", "." and symbolic links. A path like
            // "user/../../etc" is therefore compared by where it really points, not by its text.
            final String canonical = new File(path).getCanonicalPath();
            for (final String base : bases) {
                // An empty root is skipped, because new File("") would canonicalize to the working
                // directory.
                if (TextUtils.isEmpty(base)) {
                    continue;
                }
                final String canonicalBase = new File(base).getCanonicalPath();
                // Appending the separator stops sibling prefixes from matching. With base /d/user,
                // both /d/user and /d/user/a.txt pass, but /d/user2/a.txt does not.
                if (canonical.equals(canonicalBase) || canonical.startsWith(canonicalBase + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // A path that cannot be canonicalized is treated as outside every root.
            return false;
        }
        return false;
    }

    /** 创建目录
     *
     * @param args {"dirPath": "目录路径","recursive": "是否递归，默认true"}
     * @param callBack
     */
    private void mkdir(final IModuleMethodArgumentMap args, final IModuleResultCallback callBack) {
        // recursive defaults to true when the key is absent.
        final boolean recursive = (args.hasKey("recursive")) ? args.getBoolean("recursive") : true;
        final String dirPath = getStringValueByKey(args, "dirPath");
        if (dirPath == null) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        // Only the non-recursive branch creates the user sandbox beforehand, because that mkdir
        // call is not asked to create missing parent directories.
        if (!recursive) {
            createSandbox();
        }
        if (MCFileOperate.mkdir(getFilePath(dirPath), recursive)) {
            callBack.success(null);
        } else {
            callBack.fail(4101, ErrorCodeMsg.getMsg(4101));
        }
    }

    /**
     * 读取文件
     *
     * @param args     {"filePath":"文件路径","encoding":"编码模式"}
     * @param callBack
     */
    private void readFile(final IModuleMethodArgumentMap args, final IModuleResultCallback callBack) {
        final String userFilePath = getStringValueByKey(args, "filePath");
        if (userFilePath == null) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        final String filePath = getFilePath(userFilePath);
        final int fileSize = MCFileOperate.getFileSize(filePath);
        // A negative size, or a path that is not a regular file such as a directory, is reported
        // as a read failure with 4103.
        if (fileSize < 0 || !new File(filePath).isFile()) {
            callBack.fail(4103, ErrorCodeMsg.getMsg(4103));
            return;
        }

        final String encoding = getEncodingType(args, StandardCharsets.UTF_8.name());
        // The buffer holds fileSize chars, one per byte, and UTF-8 decoding never yields more
        // chars than bytes. For example, a 9-byte file of three 3-byte characters reads back with
        // length 3, and only chars 0 to 2 become the content.
        final char[] chars = new char[fileSize];
        final int length = MCFileOperate.readFile(filePath, encoding, chars);
        if (length >= 0) {
            final IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
            // A zero-length read gives an empty string rather than null. A negative length falls
            // through to 4103.
            result.putString("content", (length > 0 ? String.valueOf(chars, 0, length) : ""));
            callBack.success(result);
        } else {
            callBack.fail(4103, ErrorCodeMsg.getMsg(4103));
        }
    }

    /**
     * 写文件
     *
     * @param args     {"filePath":"文件路径","data":"要写入的数据"}
     * @param callBack
     */
    private void writeFile(final IModuleMethodArgumentMap args, final IModuleResultCallback callBack) {
        final String userFilePath = getStringValueByKey(args, "filePath");
        if (userFilePath == null) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        // The user sandbox is created before writing so that its root directory exists.
        createSandbox();
        final String encoding = getEncodingType(args, StandardCharsets.UTF_8.name());
        // Unlike appendFile, data is taken without a presence check. The encoding defaults to
        // UTF-8.
        final boolean success = MCFileOperate.writeFile(getFilePath(userFilePath), args.getString("data"), encoding);
        if (success) {
            callBack.success(null);
        } else {
            callBack.fail(4107, ErrorCodeMsg.getMsg(4107));
        }
    }

    /**
     * 删除一个文件
     *
     * @param args     {"filePath" : "文件路径"}
     * @param callBack
     */
    private void deleteFile(final IModuleMethodArgumentMap args, final IModuleResultCallback callBack) {
        final String userFilePath = getStringValueByKey(args, "filePath");
        if (userFilePath == null) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        // The path resolves under the user-file root, and a failed delete reports 4105.
        final boolean success = MCFileOperate.deleteFile(getFilePath(userFilePath));
        if (success) {
            callBack.success(null);
        } else {
            callBack.fail(4105, ErrorCodeMsg.getMsg(4105));
        }
    }

    /**
     * 判断文件或者文件夹是否存在
     *
     * @param args
     * @param callBack
     */
    private void exists(final IModuleMethodArgumentMap args, final IModuleResultCallback callBack) {
        final String pathname = getStringValueByKey(args, "filePath");
        if (pathname == null) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }

        // Paths starting with "/" are checked as given, and others are resolved under the
        // user-file root. For example, "a/b.txt" becomes a user-root path while "/data/x" stays as
        // is. Existence is reported as success versus a fail with 4100, not as a boolean result.
        final String exitsPath = !pathname.startsWith("/") ? getFilePath(pathname) : pathname;
        final boolean isExists = MCFileOperate.exists(exitsPath);
        if (isExists) {
            callBack.success(null);
        } else {
            callBack.fail(4100, ErrorCodeMsg.getMsg(4100));
        }
    }

    /**
     * 给文件增添数据
     *
     * @param args {"filePath"：文件名,"data": 追加的文件内容,"encoding":编码格式"UTF-8"}
     * @param callBack
     */
    private void appendFile(final IModuleMethodArgumentMap args, final IModuleResultCallback callBack) {
        final String userFilePath = getStringValueByKey(args, "filePath");
        if (userFilePath == null) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        // A missing data argument fails with 3100 before any file is touched.
        final String data = getStringValueByKey(args, "data");
        if (data == null) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        final String encoding = getEncodingType(args, StandardCharsets.UTF_8.name());
        final boolean success = MCFileOperate.appendFile(getFilePath(userFilePath), data, encoding);
        if (success) {
            callBack.success(null);
        } else {
            callBack.fail(4107, ErrorCodeMsg.getMsg(4107));
        }
    }

    /**
     * 保存文件
     *
     * @param args     "tempFilePath": 临时文件路径,
     *                 "filePath": 新文件路径
     * @param callBack
     */
    private void saveFile(final IModuleMethodArgumentMap args, final IModuleResultCallback callBack) {
        final String tempUserFilePath = getStringValueByKey(args, "tempFilePath");
        // An empty tempFilePath is rejected as well as a null one.
        if (TextUtils.isEmpty(tempUserFilePath)) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }

        // Without filePath, the destination reuses the temp-relative path under the user-file
        // root. For example, tempFilePath "img.png" alone moves the temp root's img.png to the
        // user root's img.png.
        final String userFilePath = getStringValueByKey(args, "filePath");
        final String filePath;
        if (userFilePath != null) {
            filePath = getFilePath(userFilePath);
        } else {
            filePath = getFilePath(tempUserFilePath);
        }

        final String tempFilePath = getTempFilePath(tempUserFilePath);
        if (tempFilePath == null) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        final File file = new File(tempFilePath);
        // The source must be an existing regular file. A directory or a missing path fails with
        // 4100 before any move.
        if (!file.isFile() || !file.exists()) {
            ErrorCodeMsg.errorCallBack(4100, callBack);
            return;
        }
        boolean success = MCFileOperate.moveFile(tempFilePath, filePath);
        if (success) {
            final IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
            // savedFilePath is the absolute destination, which the context helper may prefix with
            // a file scheme.
            result.putString("savedFilePath", MCContext.absoluteFilePathMaybeAddFileScheme(filePath));
            callBack.success(result);
        } else {
            callBack.fail(4111, ErrorCodeMsg.getMsg(4111));
        }
    }

    /**
     * 删除目录
     *
     * @param args     {"dirPath": 目录路径,"recursive": 是否递归删除，默认true}
     * @param callBack
     */
    private void rmdir(final IModuleMethodArgumentMap args, final IModuleResultCallback callBack) {
        final String dirPath = getStringValueByKey(args, "dirPath");
        if (dirPath == null) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        // dirPath is checked before recursive is read. recursive defaults to true when absent.
        final boolean recursive = (args.hasKey("recursive")) ? args.getBoolean("recursive") : true;
        final boolean success = MCFileOperate.deleteDir(getFilePath(dirPath), recursive);
        if (success) {
            callBack.success(null);
        } else {
            callBack.fail(4105, ErrorCodeMsg.getMsg(4105));
        }
    }

    /**
     * 移动和重命名文件
     *
     * @param args     {"oldPath" : 源文件目录,"newPath" : 目标文件目录}
     * @param callBack
     */
    private void rename(final IModuleMethodArgumentMap args, final IModuleResultCallback callBack) {
        final String oldPath = getStringValueByKey(args, "oldPath");
        if (oldPath == null) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        final String newPath = getStringValueByKey(args, "newPath");
        if (newPath == null) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        if (MCFileOperate.exists(getFilePath(newPath))) { // 新路径已存在则失败
            callBack.fail(4117, ErrorCodeMsg.getMsg(4117));
            return;
        }
        // Both paths resolve under the user-file root, so rename only moves within it. A failed
        // move reports 4113.
        final boolean success = MCFileOperate.moveFile(getFilePath(oldPath), getFilePath(newPath));
        if (success) {
            callBack.success(null);
        } else {
            callBack.fail(4113, ErrorCodeMsg.getMsg(4113));
        }
    }

    /**
     * 读取目录内文件列表
     *
     * @param args     {"dirPath": 目录路径}
     * @param callBack 为指定目录下的文件夹或文件的名字！
     */
    private void readdir(final IModuleMethodArgumentMap args, final IModuleResultCallback callBack) {
        final String dirPath = getStringValueByKey(args, "dirPath");
        if (dirPath == null) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        final List<String> files = MCFileOperate.readdir(getFilePath(dirPath));
        // A null list fails with 4120. An empty list still yields an empty files array, whereas
        // getSavedFileList reports null for no files.
        if (files != null) {
            final IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
            final IModuleMethodArgumentArray arrayFiles = getModuleArgumentFactory().createMethodArgumentArrayInstance();
            if (files.size() > 0) {
                arrayFiles.copyFrom(files);
            }
            result.putArray("files", arrayFiles);
            callBack.success(result);
        } else {
            callBack.fail(4120, ErrorCodeMsg.getMsg(4120));
        }
    }

    /**
     * 复制文件
     *
     * @param args     {"srcPath" : 源文件路径,"desPath" : 目标文件路径}
     * @param callBack
     */
    private void copyFile(final IModuleMethodArgumentMap args, final IModuleResultCallback callBack) {
        final String srcPath = getStringValueByKey(args, "srcPath");
        if (srcPath == null) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        // The destination key is spelled "desPath", and the destination always resolves under the
        // user-file root.
        final String destPath = getStringValueByKey(args, "desPath");
        if (destPath == null) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }

        // The source may be absolute or relative. After mapping, it must canonicalize inside the
        // user, temp or cache root, so "../../x" or an outside absolute path fails with 3100
        // before any copy.
        final String srcFilePath = !srcPath.startsWith("/") ? getFilePath(srcPath) : srcPath;
        if (srcFilePath == null || !isInsideSandbox(srcFilePath)) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        final String destFilePath = getFilePath(destPath);

        final boolean success = MCFileOperate.copyFile(srcFilePath, destFilePath);
        if (success) {
            callBack.success(null);
        } else {
            callBack.fail(4105, ErrorCodeMsg.getMsg(4105));
        }
    }

    /**
     * 获取临时目录下文件的信息
     *
     * @param args {"filePath":"文件路径"}
     * @param callBack
     */
    private void getFileInfo(final IModuleMethodArgumentMap args, final IModuleResultCallback callBack) {
        final String userFilePath = getStringValueByKey(args, "filePath");
        if (TextUtils.isEmpty(userFilePath)) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        // This handler resolves against the temp root, so a file that exists only under the
        // user-file root is not found and returns 4100.
        final String filePath = getTempFilePath(userFilePath);
        if (!MCFileOperate.exists(filePath)) {
            callBack.fail(4100, ErrorCodeMsg.getMsg(4100));
            return;
        }
        // The size is returned as an int, exactly as getFileSize yields it.
        final int size = MCFileOperate.getFileSize(filePath);
        final IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
        result.putInt("size", size);
        callBack.success(result);
    }

    /**
     * 获取已保存（saveFile）的文件列表
     *
     * @param args
     * @param callBack {"fileList": [{"filePath", "size", "createTime"}]}，没有文件时为 null
     */
    private void getSavedFileList(final IModuleMethodArgumentMap args, final IModuleResultCallback callBack) {
        // The list comes from getFilePath called with a null relative path. A null result fails
        // with 4103.
        final List<FileInfo> fileList = MCFileOperate.getFileList(getFilePath(null));
        if (fileList == null) {
            callBack.fail(4103, ErrorCodeMsg.getMsg(4103));
            return;
        }
        final IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
        // Each FileInfo becomes a map with filePath, size and createTime. With no files, fileList
        // is put as null rather than as an empty array.
        if (fileList.size() > 0) {
            final IModuleMethodArgumentArray arrayFiles = getModuleArgumentFactory().createMethodArgumentArrayInstance();
            for (final FileInfo info : fileList) {
                final IModuleMethodArgumentMap item = getModuleArgumentFactory().createMethodArgumentMapInstance();
                item.putString("filePath", info.filePath);
                item.putInt("size", info.size);
                item.putString("createTime", info.createTime);
                arrayFiles.pushMap(item);
            }
            result.putArray("fileList", arrayFiles);
        } else {
            result.putNull("fileList");
        }
        callBack.success(result);
    }

    /**
     * 删除已保存（saveFile）的文件
     *
     * @param args     {"filePath": 文件路径}
     * @param callBack
     */
    private void removeSavedFile(final IModuleMethodArgumentMap args, final IModuleResultCallback callBack) {
        final String filePath = getStringValueByKey(args, "filePath");
        if (filePath == null) {
            callBack.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        // The path resolves under the user-file root as in deleteFile, with the same 4105 failure
        // code.
        if (MCFileOperate.deleteFile(getFilePath(filePath))) {
            callBack.success(null);
        } else {
            callBack.fail(4105, ErrorCodeMsg.getMsg(4105));
        }
    }

    @Override
    public String getModuleName() {
        // This name differs from the class name and tags the unknown-method log line in invoke.
        return "MCFileManager";
    }
}
