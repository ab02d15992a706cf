/*
 * Serves file-system calls that a module host dispatches by method key. invoke routes each key to
 * a private handler. The handler reads string arguments and resolves relative paths against the
 * user, temp or cache directory that MCContext supplies. It rejects any path whose canonical form
 * leaves that directory, then hands the real I/O to the static MCFileOperate helpers. Write-like
 * handlers first check the user root's reported size against MAX_LIMIT_SIZE, and writeFile and
 * non-recursive mkdir ask the context to create the user sandbox before acting. Results go back
 * through the callback as maps or arrays built by the module's argument factory.
 */
package com.meituan.doraemon.modules;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.IModuleResultCallback;
import com.meituan.doraemon.modules.basic.MCBaseModule;
import com.meituan.doraemon.modules.basic.MCContext;
import com.meituan.doraemon.storage.file.FileInfo;
import com.meituan.doraemon.storage.file.MCFileOperate;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

public final class MCFileModule extends MCBaseModule {
    static {
        b.a("965046a929755e53f58f412c93a5d801");
    }

    @Override
    public String getModuleName() {
        // invoke's default branch logs under this name, not the class name.
        return "MCFileManager";
    }

    public MCFileModule(MCContext mcContext) {
        super(mcContext);
    }

    /**
     * Each key maps to one private handler, and the key "delete" reaches deleteFile. The default
     * branch is the only place that checks callback for null; every named handler calls it
     * directly, so known keys require a non-null callback.
     */
    @Override
    public void invoke(String methodKey, IModuleMethodArgumentMap methodArguments, IModuleResultCallback callback) {
        switch (methodKey) {
            case "mkdir":
                mkdir(methodArguments, callback);
                break;
            case "rmdir":
                rmdir(methodArguments, callback);
                break;
            case "readdir":
                readdir(methodArguments, callback);
                break;
            case "readFile":
                readFile(methodArguments, callback);
                break;
            case "writeFile":
                writeFile(methodArguments, callback);
                break;
            case "delete":
                deleteFile(methodArguments, callback);
                break;
            case "exists":
                exists(methodArguments, callback);
                break;
            case "appendFile":
                appendFile(methodArguments, callback);
                break;
            case "saveFile":
                saveFile(methodArguments, callback);
                break;
            case "rename":
                rename(methodArguments, callback);
                break;
            case "copyFile":
                copyFile(methodArguments, callback);
                break;
            case "getSavedFileList":
                getSavedFileList(methodArguments, callback);
                break;
            case "removeSavedFile":
                removeSavedFile(methodArguments, callback);
                break;
            case "getFileInfo":
                getFileInfo(methodArguments, callback);
                break;
            default:
                // An unknown key fails with 1001 only when a callback is present, but it is always
                // written to the code log with the key, so a misspelt method name can be traced.
                if (callback != null) {
                    callback.fail(1001, ErrorCodeMsg.getMsg(1001));
                }
                MCLog.codeLog(getModuleName(), "MethodKey:" + methodKey);
                break;
        }
    }

    /**
     * A null path returns the user root itself with no containment check, which is what the size
     * checks pass in. Any other path is returned only if it stays inside that root; otherwise it
     * becomes null, and every caller turns null into a failure code.
     */
    private String getFilePath(String path) {
        String fullPath = this.getMCContext().getUserFilePath(path);
        return path == null ? fullPath : pathInside(this.getMCContext().getUserFilePath(null), fullPath);
    }

    /**
     * Same containment rule as getFilePath but against the temp directory; saveFile uses it for
     * the move source and getFileInfo for its target.
     */
    private String getTempFilePath(String s) {
        String fullPath = this.getMCContext().getTempFilePath(s);
        return s == null ? fullPath : pathInside(this.getMCContext().getTempFilePath(null), fullPath);
    }

    /**
     * Same containment rule against the cache directory, used only by the deprecated
     * getSavedFileList (with null, meaning the whole cache root) and removeSavedFile.
     */
    private String getCacheFilePath(String s) {
        String fullPath = this.getMCContext().getCacheFilePath(s);
        return s == null ? fullPath : pathInside(this.getMCContext().getCacheFilePath(null), fullPath);
    }

    /**
     * Compares canonical forms, so ".." segments and symbolic links are resolved before the prefix
     * test, yet it returns the caller's fullPath, not its canonical form. The separator is added
     * so a sibling that shares the text prefix is refused: with base /data/u, /data/u/a.txt passes
     * but /data/u2/a.txt fails, because it does not start with /data/u/. A null input passes
     * fullPath straight through, and an IOException during canonicalization yields null, which
     * means rejection.
     */
    private static String pathInside(String baseDir, String fullPath) {
        if (fullPath == null || baseDir == null) {
            return fullPath;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(fullPath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (target.equals(base) || target.startsWith(prefix)) {
                return fullPath;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * An absent key gives null without calling getString, so handlers can treat null as "argument
     * not supplied" and fail with 1003.
     */
    private String getStringValueByKey(@NonNull IModuleMethodArgumentMap methodArguments, @NonNull String key) {
        String value = null;
        if (methodArguments.hasKey(key)) {
            value = methodArguments.getString(key);
        }
        return value;
    }

    /**
     * Upper-casing with Locale.ROOT keeps the result independent of the device locale: under a
     * Turkish default locale, plain toUpperCase would turn "ascii" into a name with dotted capital
     * I's, while this gives "ASCII". When the key is absent, callers get their default back
     * unchanged, which every caller sets to "UTF-8".
     */
    private String getEncodingType(IModuleMethodArgumentMap methodArguments, String defaultEncodingType) {
        String encodeType = getStringValueByKey(methodArguments, "encoding");
        return encodeType != null ? encodeType.toUpperCase(Locale.ROOT) : defaultEncodingType;
    }

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    public static final int MAX_LIMIT_SIZE = 10 * 1024 * 1024;

    /**
     * Passes only for a reported size strictly below the limit, so 10,485,759 passes and
     * 10,485,760 fails. Every caller passes getFilePath(null), so the limit is judged on the user
     * root as it stands before the operation, not on the file about to be written.
     */
    private boolean checkFilesSizeValide(String absolutePath) {
        int fileSize = MCFileOperate.getFileSize(absolutePath);
        if (fileSize < MAX_LIMIT_SIZE) {
            return true;
        }
        return false;
    }

    private void createSandbox() {
        this.getMCContext().createUserSandbox();
    }

    /**
     * recursive defaults to true when the key is absent. The checks run in this order: missing
     * argument (1003), path escaping the root (4101), then size limit (4115). So an escaping path
     * reports 4101 even when the root is also over the limit.
     */
    private void mkdir(IModuleMethodArgumentMap methodArguments, IModuleResultCallback callback) {
        boolean recursive = true;
        if (methodArguments.hasKey("recursive")) {
            recursive = methodArguments.getBoolean("recursive");
        }
        String dirPath = getStringValueByKey(methodArguments, "dirPath");
        if (dirPath == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }
        String fullDirPath = getFilePath(dirPath);
        if (fullDirPath == null) {
            callback.fail(4101, ErrorCodeMsg.getMsg(4101));
            return;
        }

        if (!checkFilesSizeValide(getFilePath(null))) {
            callback.fail(4115, ErrorCodeMsg.getMsg(4115));
            return;
        }

        if (!recursive) {
            // 非递归创建时先创建沙盒
            createSandbox();
        }

        if (MCFileOperate.mkdir(fullDirPath, recursive)) {
            callback.success(null);
        } else {
            callback.fail(4101, ErrorCodeMsg.getMsg(4101));
        }
    }

    /**
     * Both a path outside the user root and any read problem report the same 4103, so the code
     * alone does not tell which step failed.
     */
    private void readFile(IModuleMethodArgumentMap methodArguments, IModuleResultCallback callback) {
        String pathStr = getStringValueByKey(methodArguments, "filePath");
        if (pathStr == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        String filePath = getFilePath(pathStr);
        if (filePath == null) {
            callback.fail(4103, ErrorCodeMsg.getMsg(4103));
            return;
        }
        // A missing path or a directory fails with 4103; an empty file reads back as "".
        int fileSize = MCFileOperate.getFileSize(filePath);
        if (fileSize < 0 || !new File(filePath).isFile()) {
            callback.fail(4103, ErrorCodeMsg.getMsg(4103));
            return;
        }

        String encodingType = getEncodingType(methodArguments, StandardCharsets.UTF_8.name());
        // The buffer holds as many chars as the file's reported size. readFile returns how many
        // chars it filled, and only that prefix becomes the content: if it reports 3 chars for a
        // 5-byte file, only str[0..3) is kept.
        char[] str = new char[fileSize];
        int length = MCFileOperate.readFile(filePath, encodingType, str);
        if (length >= 0) {
            IModuleMethodArgumentMap result = this.getModuleArgumentFactory().createMethodArgumentMapInstance();
            if (length > 0) {
                result.putString("content", String.valueOf(str, 0, length));
            } else {
                result.putString("content", "");
            }
            callback.success(result);
        } else {
            callback.fail(4103, ErrorCodeMsg.getMsg(4103));
        }
    }

    /**
     * Here the size check runs before the path is resolved, the reverse of mkdir, so an over-limit
     * root reports 4115 even for an escaping path. createSandbox runs only after every check has
     * passed, so a rejected call creates nothing. Both rejection and a failed write report 4107.
     */
    private void writeFile(IModuleMethodArgumentMap methodArguments, IModuleResultCallback callback) {
        String pathStr = getStringValueByKey(methodArguments, "filePath");
        if (pathStr == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        if (!checkFilesSizeValide(getFilePath(null))) {
            callback.fail(4115, ErrorCodeMsg.getMsg(4115));
            return;
        }

        String fullPath = getFilePath(pathStr);
        if (fullPath == null) {
            callback.fail(4107, ErrorCodeMsg.getMsg(4107));
            return;
        }

        createSandbox();

        String encodingType = getEncodingType(methodArguments, StandardCharsets.UTF_8.name());
        if (MCFileOperate.writeFile(
                fullPath,
                methodArguments.getString("data"),
                encodingType)) {
            callback.success(null);
        } else {
            callback.fail(4107, ErrorCodeMsg.getMsg(4107));
        }
    }

    /**
     * An escaping path and a failed delete both report 4105.
     */
    private void deleteFile(IModuleMethodArgumentMap methodArguments, IModuleResultCallback callback) {
        String pathStr = getStringValueByKey(methodArguments, "filePath");
        if (pathStr == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        String fullPath = getFilePath(pathStr);
        if (fullPath == null) {
            callback.fail(4105, ErrorCodeMsg.getMsg(4105));
            return;
        }

        if (MCFileOperate.deleteFile(fullPath)) {
            callback.success(null);
        } else {
            callback.fail(4105, ErrorCodeMsg.getMsg(4105));
        }
    }

    /**
     * Existence is signalled only by success(null) versus fail(4100), with no boolean in the
     * result. A path outside the user root gives the same 4100 as a missing file.
     */
    private void exists(IModuleMethodArgumentMap methodArguments, IModuleResultCallback callback) {

        String pathStr = getStringValueByKey(methodArguments, "filePath");
        if (pathStr == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        String fullPath = getFilePath(methodArguments.getString("filePath"));
        if (fullPath == null) {
            callback.fail(4100, ErrorCodeMsg.getMsg(4100));
            return;
        }

        if (MCFileOperate.exists(fullPath)) {
            callback.success(null);
        } else {
            callback.fail(4100, ErrorCodeMsg.getMsg(4100));
        }
    }

    /**
     * Unlike writeFile, data must be present, and its absence fails with 1003 before the size
     * check. This handler also makes no createSandbox call.
     */
    private void appendFile(IModuleMethodArgumentMap methodArguments, IModuleResultCallback callback) {
        String pathStr = getStringValueByKey(methodArguments, "filePath");
        if (pathStr == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        String data = getStringValueByKey(methodArguments, "data");
        if (data == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        if (!checkFilesSizeValide(getFilePath(null))) {
            callback.fail(4115, ErrorCodeMsg.getMsg(4115));
            return;
        }

        String fullPath = getFilePath(pathStr);
        if (fullPath == null) {
            callback.fail(4107, ErrorCodeMsg.getMsg(4107));
            return;
        }

        String encodingType = getEncodingType(methodArguments, StandardCharsets.UTF_8.name());
        if (MCFileOperate.appendFile(
                fullPath,
                data,
                encodingType)) {
            callback.success(null);
        } else {
            callback.fail(4107, ErrorCodeMsg.getMsg(4107));
        }
    }

    /**
     * The same relative name is resolved twice: under the temp directory for the source and under
     * the user directory for the destination, so the saved file keeps its relative name. If either
     * resolution escapes its root, the call fails with 4111 before anything is moved.
     */
    private void saveFile(IModuleMethodArgumentMap methodArguments, IModuleResultCallback callback) {
        String tmpPathStr = getStringValueByKey(methodArguments, "tempFilePath");
        if (tmpPathStr == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        String srcFullPath = getTempFilePath(tmpPathStr);
        String destFullPath = getFilePath(tmpPathStr);
        if (srcFullPath == null || destFullPath == null) {
            callback.fail(4111, ErrorCodeMsg.getMsg(4111));
            return;
        }

        if (MCFileOperate.moveFile(srcFullPath, destFullPath)) {
            callback.success(null);
        } else {
            callback.fail(4111, ErrorCodeMsg.getMsg(4111));
        }
    }

    /**
     * recursive defaults to true, as in mkdir, but it is read only after dirPath is confirmed
     * present. An escaping path and a failed removal both report 4105.
     */
    private void rmdir(IModuleMethodArgumentMap methodArguments, IModuleResultCallback callback) {
        String pathStr = getStringValueByKey(methodArguments, "dirPath");
        if (pathStr == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }
        boolean recursive = true;
        if (methodArguments.hasKey("recursive")) {
            recursive = methodArguments.getBoolean("recursive");
        }
        String fullPath = getFilePath(pathStr);
        if (fullPath == null) {
            callback.fail(4105, ErrorCodeMsg.getMsg(4105));
            return;
        }
        if (MCFileOperate.deleteDir(fullPath, recursive)) {
            callback.success(null);
        } else {
            callback.fail(4105, ErrorCodeMsg.getMsg(4105));
        }
    }

    /**
     * Both names must resolve inside the user root, otherwise 4113. The destination is tested
     * before moveFile, so an existing target fails with 4117 and is never handed to moveFile.
     * Whether the source exists is left for moveFile to decide.
     */
    private void rename(IModuleMethodArgumentMap methodArguments, IModuleResultCallback callback) {
        String oldPath = getStringValueByKey(methodArguments, "oldPath");
        if (oldPath == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        String newPath = getStringValueByKey(methodArguments, "newPath");
        if (newPath == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        String oldFullPath = getFilePath(oldPath);
        String newFullPath = getFilePath(newPath);
        if (oldFullPath == null || newFullPath == null) {
            callback.fail(4113, ErrorCodeMsg.getMsg(4113));
            return;
        }

        if (MCFileOperate.exists(newFullPath)) {
            callback.fail(4117, ErrorCodeMsg.getMsg(4117));
            return;
        }

        if (MCFileOperate.moveFile(oldFullPath, newFullPath)) {
            callback.success(null);
        } else {
            callback.fail(4113, ErrorCodeMsg.getMsg(4113));
        }

    }

    /**
     * A null list from MCFileOperate is the failure case (4113). An empty list still succeeds with
     * an empty files array, because the array is always put and only copyFrom is skipped.
     */
    private void readdir(IModuleMethodArgumentMap methodArguments, IModuleResultCallback callback) {
        String pathStr = getStringValueByKey(methodArguments, "dirPath");

        if (pathStr == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        String fullPath = getFilePath(pathStr);
        if (fullPath == null) {
            callback.fail(4113, ErrorCodeMsg.getMsg(4113));
            return;
        }

        List<String> files = MCFileOperate.readdir(fullPath);
        if (files != null) {
            IModuleMethodArgumentMap result = this.getModuleArgumentFactory().createMethodArgumentMapInstance();
            IModuleMethodArgumentArray argumentArray = this.getModuleArgumentFactory().createMethodArgumentArrayInstance();
            if (files.size() > 0) {
                argumentArray.copyFrom(files);
            }
            result.putArray("files", argumentArray);
            callback.success(result);
        } else {
            callback.fail(4113, ErrorCodeMsg.getMsg(4113));
        }
    }

    /**
     * Lists the whole cache root and reads no arguments. Unlike readdir, an empty listing comes
     * back as fileList set to null, not an empty array, so callers must handle both a null and a
     * filled fileList.
     */
    @Deprecated
    private void getSavedFileList(IModuleMethodArgumentMap methodArguments, IModuleResultCallback callback) {
        List<FileInfo> fileList = MCFileOperate.getFileList(getCacheFilePath(null));
        if (fileList != null) {
            IModuleMethodArgumentMap result = this.getModuleArgumentFactory().createMethodArgumentMapInstance();
            if (fileList.size() > 0) {
                IModuleMethodArgumentArray argumentArray = this.getModuleArgumentFactory().createMethodArgumentArrayInstance();
                argumentArray.copyFrom(fileList);
                result.putArray("fileList", argumentArray);
            } else {
                result.putNull("fileList");
            }
            callback.success(result);
        } else {
            callback.fail(4103, ErrorCodeMsg.getMsg(4103));
        }
    }

    /**
     * Same flow and codes as deleteFile, but the path is resolved and contained against the cache
     * directory instead of the user directory.
     */
    @Deprecated
    private void removeSavedFile(IModuleMethodArgumentMap methodArguments, IModuleResultCallback callback) {
        String filePath = getStringValueByKey(methodArguments, "filePath");
        if (filePath == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        String fullPath = getCacheFilePath(filePath);
        if (fullPath == null) {
            callback.fail(4105, ErrorCodeMsg.getMsg(4105));
            return;
        }

        if (MCFileOperate.deleteFile(fullPath)) {
            callback.success(null);
        } else {
            callback.fail(4105, ErrorCodeMsg.getMsg(4105));
        }
    }

    /**
     * The destination is read from the key "desPath"; without it the call fails with 1003. As in
     * writeFile, the size check comes before path resolution. Both paths must stay inside the user
     * root, and a rejection or a failed copy both report 4105.
     */
    private void copyFile(IModuleMethodArgumentMap methodArguments, IModuleResultCallback callback) {
        String srcPath = getStringValueByKey(methodArguments, "srcPath");
        if (srcPath == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        String destPath = getStringValueByKey(methodArguments, "desPath");
        if (destPath == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        if (!checkFilesSizeValide(getFilePath(null))) {
            callback.fail(4115, ErrorCodeMsg.getMsg(4115));
            return;
        }

        String srcFullPath = getFilePath(srcPath);
        String destFullPath = getFilePath(destPath);
        if (srcFullPath == null || destFullPath == null) {
            callback.fail(4105, ErrorCodeMsg.getMsg(4105));
            return;
        }

        if (MCFileOperate.copyFile(srcFullPath, destFullPath)) {
            callback.success(null);
        } else {
            callback.fail(4105, ErrorCodeMsg.getMsg(4105));
        }
    }

    /**
     * Resolves against the temp directory. No existence check precedes the size and digest calls,
     * so the result carries whatever MCFileOperate reports for the path.
     */
    private void getFileInfo(IModuleMethodArgumentMap methodArguments, IModuleResultCallback callback) {
        String filePath = getStringValueByKey(methodArguments, "filePath");
        if (filePath == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }
        String fullPath = getTempFilePath(filePath);
        if (fullPath == null) {
            callback.fail(4103, ErrorCodeMsg.getMsg(4103));
            return;
        }
        int fileSize = MCFileOperate.getFileSize(fullPath);

        String digestAlgorithm = getStringValueByKey(methodArguments, "digestAlgorithm");
        // A supplied algorithm name is passed on as given, without the upper-casing applied to
        // encodings; only an absent key falls back to "md5".
        if (digestAlgorithm == null) {
            digestAlgorithm = "md5";
        }
        String digest = MCFileOperate.getFileDigestAlgorithm(fullPath, digestAlgorithm);

        IModuleMethodArgumentMap result = this.getModuleArgumentFactory().createMethodArgumentMapInstance();
        result.putInt("size", fileSize);
        // A null digest is sent as an explicit null entry rather than an omitted key, so the
        // result always has both size and digest.
        if (digest == null) {
            result.putNull("digest");
        } else {
            result.putString("digest", digest);
        }
        callback.success(result);
    }
}
