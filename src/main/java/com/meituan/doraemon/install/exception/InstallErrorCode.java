/*
 * Enumerates install failures, each constant holding a numeric code from 101 to 108 and a readable
 * message that callers read through the getters.
 */
package com.meituan.doraemon.install.exception;

public enum InstallErrorCode {
    INSTALL_PACKAGE_VALID_ERROR(101, "安装包校验不通过"),
    INSTALL_PACKAGE_UNZIP_ERROR(102, "安装包解压失败"),
    CODE_PACKAGE_VALID_ERROR(103, "代码包校验失败"),
    CODE_PACKAGE_UNZIP_ERROR(104, "代码包解压失败"),
    DOWNLOAD_INSTALL_PACKAGE_RETRY_COUNT_ERROR(105, "下载安装包重试次数超过限制，上限为3次"),
    MISSSING_PERMISSIONS_ERROR(106, "缺少权限"),
    PACKAGE_NOT_FOUND_ERROR(107, "未找到代码包或安装包"),
    DOWNLOAD_FAILED_ERROR(108, "下载失败");

    private int code;
    private String message;

    InstallErrorCode(int code, String message) {
        this.setCode(code);
        this.setMessage(message);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Renders the code in brackets followed directly by the message, so DOWNLOAD_FAILED_ERROR
     * prints as [108] then its text with no space between.
     */
    @Override
    public String toString() {
        return "[" + code + "]" + message;
    }
}
