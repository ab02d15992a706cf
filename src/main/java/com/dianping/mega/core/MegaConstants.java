/*
 * Constants for the download location, the verify-mode flags and the negative error codes that
 * report verify, directory, file-name and URL failures.
 */
package com.dianping.mega.core;

import java.io.File;

public class MegaConstants {

    /**
     * Computed once when the class is first loaded, so Mega.appContext must already be set before
     * any code reads a constant from this class.
     */
    static final String MEGA_DOWNLOAD_PATH = Mega.appContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + "mega";

    public static final String MEGA_DOWNLOAD_UNZIP_DIR_NAME = "unzip";

    public static final int VERIFY_MODE_MASK = 0;
    /**
     * MD5 and certificate use separate bits (1 and 16), so they can be OR-ed together, e.g. 1 | 16
     * = 17.
     */
    public static final int VERIFY_MODE_MD5 = 1;
    public static final int VERIFY_MODE_CERTIFICATE = 1 << 4;

    public static final int MEGA_ERROR_CODE_VERIFY_FAIL_MD5  = -2001;
    public static final int MEGA_ERROR_CODE_VERIFY_FAIL_CERTIFICATE  = -2002;

    public static final int MEGA_ERROR_CODE_DIR_NOT_WRITABLE  = -3000;
    public static final int MEGA_ERROR_CODE_FILE_NAME_ERROR  = -3001;
    public static final int MEGA_ERROR_CODE_URL_ERROR  = -3002;
}
