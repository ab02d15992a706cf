/*
 * Groups the integer status codes for log uploads. The negative codes -101 to -104 mark success or
 * failure of the upload status and of the file upload. The positive ones mark a successful file
 * upload (200) or one specific failure (401 to 407).
 */
package com.dianping.networklog;

public class ConstantCode {

    static {
        com.meituan.android.paladin.b.a("fc4565f1feea1713074818825bc27d60");
    }

    public static class NetStatus {
        public static final int LoganUploadStatusSuccess = -101;    //status_code_success
        public static final int LoganUploadStatusFail = -102;       //status_code_fail
        public static final int LoganUploadFileSuccess = -103;      //file_upload_success
        public static final int LoganUploadFileFail = -104;         //file_upload_fail

        public static final int LoganUpLoadFileSuccess = 200;       //upload_file_success_code
        public static final int LoganUploadFileNotExist = 401;      //not_exist_code
        public static final int LoganUploadFileIsExctucting = 402;  //is_exctucting_code
        /**
         * Values are not in ascending order here: gzip failure is 404 and a missing temp file is
         * 403, so match on the constant, not on its position.
         */
        public static final int LoganUploadFileGzipFail = 404;      //gzip_fail_code
        public static final int LoganUploadFileTempFileNotExist = 403;  //no_tempfile_code
        public static final int LoganUploadFileUploadFileNotExist = 405;//no_upload_file_code
        public static final int LoganUplodaFileOverMaxSize = 406;   //upload_size_get_over_code
        public static final int LoganUplodaFileGetMD5Fail = 407;    //upload_file_get_md5_code
    }
}
