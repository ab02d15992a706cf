/*
 * Receives mobile login results by type: a plain result, a detailed result with code and risk
 * type, or an error.
 */
package com.meituan.epassport.libcore.modules.loginv2;

public interface MobileLoginListener {
    void onResult(int type, String errorMsg);
    void onResultDetail(int type, String code, String accessRiskType, String errorMsg);
    void onError(int type, String errorMsg);
}
