/*
 * Stores web packages on disk. It keeps a document root (the app files dir, or the debug HTML dir
 * in debug mode) with a JSON config and unpacked package versions, and a temp root (the cache dir,
 * or the same debug dir) for staging. A download passes through checkAndSaveTempZipFile (zip
 * signature and MD5 check), then unzipFile. It then goes to handleFullPackage or
 * handlePatchPackage, which check a tree checksum and stage under packages/name/version.
 * moveTempPkgsToDoc then promotes the staged versions into the document root. The config, cached
 * in latestConfig, picks the version that pathOfPkg and urlForUnit resolve.
 */
package com.dianping.efte.pkg;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.efte.EfteCore;
import com.dianping.efte.util.EfteFileHelper;
import com.dianping.efte.util.EfteLog;
import com.dianping.efte.util.EfteUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance per process; both roots are fixed when it is built and both end with a
 * slash, so later code appends names straight to them.
 */
public class PkgFileManager {

    private final static String EFTE_DOCPATHSUFFIX  = "/EFTE/";
    private final static String EFTE_TMPPATHSUFFIX  = "/EFTETMP/";

    private final static String DIRECTIVES_FILE = "directives.txt";
    private final static String CONFIG_FILE = "config";

    private final static String LOCAL_PACKAGES_ZIP = "localpackages.zip";

    /**
     * volatile is needed for the double-checked locking in instance(), so that another thread
     * never sees a partly built object.
     */
    private static volatile PkgFileManager instance;

    /**
     * Only the Context from the first call is kept; contexts passed to later calls are ignored.
     */
    public static PkgFileManager instance(Context context) {
        if (instance == null) {
            synchronized (PkgFileManager.class) {
                if (instance == null) {
                    instance = new PkgFileManager(context);
                }
            }
        }

        return instance;
    }

    private Context mContext;
    private String PKGDOCPATH = "";
    private String PKGTMPPATH = "";

    /**
     * Stays null until a config file parses or setLatestConfig is called; while null, each
     * loadLatestConfig call tries the file again.
     */
    private JSONObject latestConfig; // efte package config

    private PkgFileManager(Context context) {
        mContext = context;

        PKGDOCPATH = context.getFilesDir().getPath() + EFTE_DOCPATHSUFFIX;
        PKGTMPPATH = context.getCacheDir().getPath() + EFTE_TMPPATHSUFFIX;

        // With a debug directory set, both roots move under it, e.g. <debug>/EFTE/ and
        // <debug>/EFTETMP/.
        if (EfteCore.getInstance().isDebug() && null != EfteCore.getInstance().debugEfteHtmlFileDir()) {
            PKGDOCPATH = EfteCore.getInstance().debugEfteHtmlFileDir().getPath() + EFTE_DOCPATHSUFFIX;
            PKGTMPPATH = EfteCore.getInstance().debugEfteHtmlFileDir().getPath() + EFTE_TMPPATHSUFFIX;
        }


        // If the config file is missing or unparsable, latestConfig stays null here and is retried
        // lazily.
        latestConfig = loadLatestConfig();
    }

    public String pathOfConfig() {
        // checkPath only creates the debug directory when it is missing; it does not create
        // PKGDOCPATH itself.
        checkPath();

        return PKGDOCPATH + CONFIG_FILE;
    }

    public String pkgTmpPath() {
        checkPath();

        return PKGTMPPATH;
    }

    private void checkPath() {
        try {
            if (EfteCore.getInstance().isDebug() && null != EfteCore.getInstance().debugEfteHtmlFileDir()
                    && !EfteCore.getInstance().debugEfteHtmlFileDir().exists()) {
                EfteCore.getInstance().debugEfteHtmlFileDir().mkdirs();
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so path getters still return a path.
            EfteLog.e(e.getLocalizedMessage());
        }
    }

    /**
     * Changes only the in-memory copy; saveConfig must be called to persist it, and passing null
     * makes the next loadLatestConfig read the file again.
     */
    public void setLatestConfig(JSONObject config) {
        latestConfig = config;
    }

    public JSONObject loadLatestConfig() {
        // A JSON parse error is logged and latestConfig stays null, so null is returned and the
        // next call reads the file again.
        if (null == latestConfig) {

            String configPath = pathOfConfig();
            String configString = EfteFileHelper.readString(configPath);
            if (null == configString) {
                return null;
            }

            try {
                latestConfig = new JSONObject(configString);
            } catch (JSONException e) {
                EfteLog.e(e.getLocalizedMessage());
            }
        }

        return latestConfig;
    }

    /**
     * Copies the bundled localpackages.zip asset into the temp root, then extracts it into the
     * document root. It returns false on any IOException, otherwise the result of the extraction.
     */
    public Boolean unpackLocalPackages() {
        try {

            String tempLocalPackagePath = PKGTMPPATH + "/" + LOCAL_PACKAGES_ZIP;
            // read data
            int bufferSize = 8 * 1024;
            InputStream ins = mContext.getAssets().open(LOCAL_PACKAGES_ZIP);
            OutputStream os = null;
            // The nested finally closes the output stream first and still closes the asset stream
            // if that close throws.
            try {

            // write
            File tempLocalPackageZipFile = new File(tempLocalPackagePath);
            // Deleting any earlier copy first means the copy starts from an empty file.
            if (tempLocalPackageZipFile.exists()) {
                tempLocalPackageZipFile.delete();
            }

            if (!tempLocalPackageZipFile.getParentFile().exists()) {
                tempLocalPackageZipFile.getParentFile().mkdirs();
            }
            tempLocalPackageZipFile.createNewFile();

            os = new FileOutputStream(tempLocalPackageZipFile);

            byte[] buffer = new byte[bufferSize];
            int length = 0;
            while ((length = ins.read(buffer,0,buffer.length)) != -1) {
                os.write(buffer,0,length);
            }

            } finally {
                try {
                    if (null != os) {
                        os.close();
                    }
                } finally {
                    ins.close();
                }
            }

            return EfteFileHelper.unZipFile(tempLocalPackagePath, PKGDOCPATH);
        } catch (IOException e) {
            EfteLog.e(e.getLocalizedMessage());
        }

        return false;
    }

    /**
     * Writes the whole JSON text to the config file; latestConfig is not updated by this call.
     */
    public Boolean saveConfig(JSONObject jsonObject) {
        String configString = jsonObject.toString();

        return EfteFileHelper.writeString(PKGDOCPATH + CONFIG_FILE, configString);
    }

    /**
     * Builds a checksum of a tree. Each file gives md5(relative path) + md5(content), the entries
     * are sorted so listing order has no effect, and the joined string is hashed again. For
     * dirPath "/t/" and file "/t/js/a.js" the relative path is "js/a.js". The substring step needs
     * dirPath to be the exact prefix of the helper's paths, including the trailing slash.
     */
    public String checksumOfDir(String dirPath) {
        File dirFile = new File(dirPath);
        if (dirFile.exists() && dirFile.isDirectory()) {
            List<String> fileList = new ArrayList<String>();
            EfteFileHelper.getFileList(dirFile, fileList);

            List<String> md5ListOfPathAndContent = new ArrayList<String>();
            for (String filePath : fileList) {
                String fileName = filePath.substring(dirPath.length());
                // Only relative paths that start with "." are skipped, e.g. ".DS_Store", while
                // "js/.keep" is still counted.
                if (fileName.startsWith(".")) {
                    continue;
                }

                // concat(md5(path), md5(content))
                String md5OfPath = EfteUtils.getMD5EncryptedString(fileName);
                String md5OfContent = EfteFileHelper.getMD5OfFile(new File(filePath));
                md5ListOfPathAndContent.add(md5OfPath + md5OfContent);
            }

            Collections.sort(md5ListOfPathAndContent);
            String wholeString = EfteUtils.join(md5ListOfPathAndContent, "");

            return EfteUtils.getMD5EncryptedString(wholeString);
        }

        return "";
    }

    /**
     * Returns the path of the saved zip, or "" when input is missing, shorter than 5 bytes, not a
     * zip, fails the MD5 check, or an I/O error occurs.
     */
    public String checkAndSaveTempZipFile(InputStream inputStream,
                                          int contentLength,
                                          String contentMD5) {
        String filePath = "";
        if (null == inputStream || contentLength < 5 || TextUtils.isEmpty(contentMD5)) {
            // "empty content";
            return filePath;
        }

        try {
            // check content is a zip file
            byte zipHeader[] = new byte[4];

            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            // mark/reset lets the first four bytes be peeked and then still go into the MD5 and
            // the saved file.
            bufferedInputStream.mark(4);
            bufferedInputStream.read(zipHeader, 0,4);
            bufferedInputStream.reset();

            // 50 4B 03 04 is the standard ZIP local file header signature ("PK\3\4").
            if (zipHeader[0] != 0x50
                    || zipHeader[1] != 0x4b
                    || zipHeader[2] != 0x03
                    || zipHeader[3] != 0x04) {
                // the content is not zip file
                return filePath;
            }

            // check md5

            // 将流位置标记在文件的开头
            bufferedInputStream.mark(contentLength);
            // mark(contentLength) lets reset rewind after the MD5 read has consumed the stream. If
            // more bytes than the mark limit were buffered past it, reset throws an IOException,
            // which the catch below turns into "".
            String md5OflLocales = EfteFileHelper.getMD5OfFileInputStream(bufferedInputStream);
            if (!md5OflLocales.equals(contentMD5)) {
                // md5 checking error
                return filePath;
            }

            // 重新标记文件位置
            bufferedInputStream.reset();

            // A fixed name in the temp root, so each call replaces the zip saved by the one before
            // it.
            filePath = PKGTMPPATH + "tempzip";
            File tempZipFile = new File(filePath);
            if (tempZipFile.exists()) {
                tempZipFile.delete();
            }
            if (tempZipFile.getParentFile().mkdirs()) {
                tempZipFile.createNewFile();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(tempZipFile);
            try {
            byte[] buf = new byte[1024];
            int ch = -1;

            while ((ch = bufferedInputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, ch);
            }

            fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            EfteLog.e(e.getLocalizedMessage());
            filePath = "";
        } catch (IOException e) {
            EfteLog.e(e.getLocalizedMessage());
            filePath = "";
        }

        return filePath;
    }

    public String unzipFile(String zipFilePath, String pkgName) {
        // A fresh UUID folder per call keeps extractions from mixing with one another. The
        // trailing slash lets callers append DIRECTIVES_FILE directly. "" is returned when
        // extraction fails.
        String folderPath = PKGTMPPATH + "tempZipFiles/" + UUID.randomUUID().toString() + "/";

        if (!EfteFileHelper.unZipFile(zipFilePath, folderPath)) {
            folderPath = "";
        }

        return folderPath;
    }

    /**
     * Staging location, e.g. <tmp>packages/home/1.2/ for name "home", version "1.2"; it mirrors
     * pathOfPkgUnit under the temp root.
     */
    public String pathOfTempPkg(String pkgName, String pkgVersion) {
        return PKGTMPPATH + "packages/" + pkgName + "/" + pkgVersion + "/";
    }

    /**
     * Unit directory in the document root; moveTempPkgsToDoc fills it and handlePatchPackage
     * copies from it.
     */
    public String pathOfPkgUnit(String pkgName, String pkgVersion) {
        return PKGDOCPATH + "packages/" + pkgName + "/" + pkgVersion + "/";
    }

    /**
     * Content directory nested inside the unit, e.g. <doc>packages/home/1.2/home/1.2/.
     */
    public String pathOfPkg(String pkgName, String pkgVersion) {
        return PKGDOCPATH + "packages/" + pkgName + "/" + pkgVersion + "/" + pkgName + "/" + pkgVersion + "/";
    }

    /**
     * Same layout as pathOfPkg(name, version), with the version taken from packages.<name>.version
     * in the config. Returns null if the config, entry or version is missing.
     */
    public String pathOfPkg(String pkgName) {
        String pkgPath = null;
        if (null != loadLatestConfig()) {
            JSONObject packages = loadLatestConfig().optJSONObject("packages");
            if (null != packages) {
                JSONObject packageConfig = packages.optJSONObject(pkgName);
                if (null != packageConfig) {
                    String pkgVersion = packageConfig.optString("version");
                    if (!TextUtils.isEmpty(pkgVersion)) {
                        pkgPath = PKGDOCPATH + "packages/" + pkgName + "/"+pkgVersion+"/"+pkgName+"/"+pkgVersion+"/";
                    }
                }
            }
        }

        return pkgPath;
    }

    public String urlForUnit(String unit, String path) {
        String url = null;

        if (!TextUtils.isEmpty(unit) && !TextUtils.isEmpty(path)) {
            if (!path.endsWith(".html")) {
                path = path + ".html";
            }

            String root4Url = EfteCore.getInstance().debugRootUrl();

            if (EfteCore.getInstance().isDebug() && !TextUtils.isEmpty(root4Url)) {
                if (!root4Url.endsWith("/")) {
                    root4Url = root4Url + "/";
                }
                url = root4Url + unit +"/latest/"+path;
            } else {
                String pathOfUnit = pathOfPkg(unit);
                if (!TextUtils.isEmpty(pathOfUnit)) {
                    url = "file://" + pathOfUnit + path;
                }
            }
        }

        return url;
    }

    public Boolean handleFullPackage(String tempFileDirPath, String pkgName, String pkgVersion, String pkgChecksum) {

        // The extracted tree must match the expected checksum before anything is moved; on a
        // mismatch the staging area is left untouched.
        String zipChecksum = checksumOfDir(tempFileDirPath);
        if (!zipChecksum.equals(pkgChecksum)) {
            return false;
        }

        String tempPkgPath = pathOfTempPkg(pkgName, pkgVersion);
        File file = new File(tempPkgPath);

        return EfteFileHelper.moveFilesTo(new File(tempFileDirPath), file);
    }

    /**
     * Canonical paths resolve ".." and symlinks, so "a/../../x" falls outside the base. Adding the
     * separator stops "/base2" from matching "/base". An IOException counts as outside.
     */
    private static boolean isWithinDir(String dirPath, File file) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            EfteLog.e(e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Runs one directive per line in the form "<op> <arg1> [arg2]", split on single spaces; only
     * the first character of op counts. A/M copy from the patch content to the same relative path
     * in the target, C copies within the target, D deletes, and R moves within the target. Unknown
     * ops are ignored. The first failure returns false with earlier steps already applied. A blank
     * line in the middle fails, since it splits to one token, while trailing newlines are dropped
     * by split.
     */
    public Boolean patchPackage(String directies, String tempFileDirPath, String patchDirPath) {
        Boolean success = false;

        String [] commandList = directies.split("\n");
        if (commandList.length >= 1) {
            for (String command: commandList) {
                String [] s = command.split(" ");
                if (s.length < 2 || s[0].length() < 1) {
                    return false;
                }

                char operator = s[0].charAt(0);

                switch (operator) {
                    case 'A':
                    case 'M':

                        if (s.length < 2) {
                            return false;
                        }

                        File fromFile = EfteFileHelper.getRealFileName(tempFileDirPath, s[1]);
                        File toFile = EfteFileHelper.getRealFileName(patchDirPath, s[1]);
                        // Both ends must resolve inside their base directories, so a directive
                        // cannot reach files outside them.
                        if (!isWithinDir(tempFileDirPath, fromFile) || !isWithinDir(patchDirPath, toFile)) {
                            return false;
                        }

                        if (fromFile.isDirectory()) {
                            success = EfteFileHelper.copyFilesTo(fromFile, toFile);
                        } else {
                            success = EfteFileHelper.copyFileTo(fromFile, toFile);
                        }

                        if (!success) {
                            return false;
                        }

                        break;
                    case 'C':
                        if (s.length < 3) {
                            return false;
                        }

                        fromFile = EfteFileHelper.getRealFileName(patchDirPath, s[1]);
                        toFile = EfteFileHelper.getRealFileName(patchDirPath, s[2]);
                        if (!isWithinDir(patchDirPath, fromFile) || !isWithinDir(patchDirPath, toFile)) {
                            return false;
                        }

                        if (fromFile.isDirectory()) {
                            success = EfteFileHelper.copyFilesTo(fromFile, toFile);
                        } else {
                            success = EfteFileHelper.copyFileTo(fromFile, toFile);
                        }

                        if (!success) {
                            return false;
                        }

                        break;
                    case 'D':
                        if (s.length < 2) {
                            return false;
                        }

                        File removeFile = EfteFileHelper.getRealFileName(patchDirPath, s[1]);
                        if (!isWithinDir(patchDirPath, removeFile)) {
                            return false;
                        }
                        // The removal result is not checked, so a D line never fails the patch
                        // after the path check.
                        if (removeFile.isDirectory()) {
                            EfteFileHelper.removeDirectory(removeFile);
                        } else {
                            EfteFileHelper.removeFile(removeFile);
                        }
                        break;
                    case 'R':
                        if (s.length < 3) {
                            return false;
                        }

                        fromFile = EfteFileHelper.getRealFileName(patchDirPath, s[1]);
                        toFile = EfteFileHelper.getRealFileName(patchDirPath, s[2]);
                        if (!isWithinDir(patchDirPath, fromFile) || !isWithinDir(patchDirPath, toFile)) {
                            return false;
                        }

                        if (fromFile.isDirectory()) {
                            success = EfteFileHelper.moveFilesTo(fromFile, toFile);
                        } else {
                            success = EfteFileHelper.moveFileTo(fromFile, toFile);
                        }

                        if (!success) {
                            return false;
                        }

                        break;
                    default:
                        break;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Applies a patch. It reads directives.txt from the extracted patch, copies the installed
     * localVersion unit into a cleared staging dir for pkgVersion, applies the directives, then
     * checks the result's checksum. The installed version is only read. A failed run can leave a
     * partial staging dir, which is cleared at the start of the next run.
     */
    public Boolean handlePatchPackage(String tempFileDirPath, String pkgName, String pkgVersion, String localVersion, String pkgChecksum) {

        String directies = EfteFileHelper.readString(tempFileDirPath + DIRECTIVES_FILE);
        if (TextUtils.isEmpty(directies)) {
            return false;
        }

        Boolean success = false;

        String localPkgDicPath = pathOfPkgUnit(pkgName, localVersion);
        String tempPkgPath = pathOfTempPkg(pkgName, pkgVersion);
        File tempPkgDirFile = new File(tempPkgPath);
        if (tempPkgDirFile.exists()) {
            if (tempPkgDirFile.isDirectory()) {
                EfteFileHelper.removeDirectory(tempPkgDirFile);
            } else {
                tempPkgDirFile.delete();
            }
        }

        success = EfteFileHelper.copyFilesTo(new File(localPkgDicPath), tempPkgDirFile);
        if (!success) {
            return false;
        }

        success = patchPackage(directies, tempFileDirPath, tempPkgPath);
        if (!success) {
            return false;
        }

        String zipChecksum = checksumOfDir(tempPkgPath);
        if (!zipChecksum.equals(pkgChecksum)) {
            return false;
        }

        return success;
    }

    /**
     * Promotes every staged package named by the "name" and "version" fields of each config value
     * (the keys themselves are ignored). Entries with no staged directory are skipped. An existing
     * unit directory is replaced. Returns the number moved, or -1 on a missing name or version or
     * a failed move, with earlier moves kept.
     */
    public int moveTempPkgsToDoc(JSONObject packageConfigs) {
        Iterator<?> it = packageConfigs.keys();
        int count = 0;
        while (it.hasNext()) {
            String key = (String)it.next();
            JSONObject packageConfig = packageConfigs.optJSONObject(key);
            String pkgName = packageConfig.optString("name");
            if (TextUtils.isEmpty(pkgName)) {
                return -1;
            }
            String pkgVersion = packageConfig.optString("version");
            if (TextUtils.isEmpty(pkgVersion)) {
                return -1;
            }

            String tmpPath = pathOfTempPkg(pkgName, pkgVersion);
            File tmpDirFile = new File(tmpPath);
            if (!tmpDirFile.exists() || !tmpDirFile.isDirectory()) {
                continue;
            }

            String pkgPath = pathOfPkgUnit(pkgName, pkgVersion);
            File file = new File(pkgPath);
            if (file.exists()) {
                if (file.isDirectory()) {
                    EfteFileHelper.removeDirectory(file);
                } else {
                    file.delete();
                }
            }
            // The target is emptied and recreated, so the move never merges with files from an
            // older copy of the same version.
            file.mkdirs();

            if (!EfteFileHelper.moveFilesTo(tmpDirFile, file)) {
                return -1;
            }

            count ++;
        }

        return count;
    }
}
