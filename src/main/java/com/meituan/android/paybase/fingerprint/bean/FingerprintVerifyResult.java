/*
 * Carries the outcome of a fingerprint verification read from JSON: a success flag, a numeric
 * status and a token. Integer constants ERROR_OK through FID_NOT_EXIT are declared beside them.
 * The class has only getters and setters, and no code here ties the fields to each other.
 */
package com.meituan.android.paybase.fingerprint.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paybase.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class FingerprintVerifyResult implements Serializable {

    private static final long serialVersionUID = 3755315538913784589L;

    public static final int ERROR_OK = 0;
    public static final int ASK_FAIL = 1;
    public static final int AUTH_KEY_FAIL = 2;
    public static final int CHALLENGE_FAIL = 3;
    public static final int AUTH_FAIL = 4;
    public static final int FID_NOT_EXIT = 5;

    @SerializedName("verify_soter_success")
    private boolean soterVerifySuccess;

    @SerializedName("verify_soter_status")
    private int soterVerifyStatus;

    /**
     * This field has no SerializedName annotation. Its JSON key therefore follows the Gson
     * field-naming policy in use, which by default is the field name token.
     */
    private String token;

    public boolean isSoterVerifySuccess() {
        return soterVerifySuccess;
    }

    public void setSoterVerifySuccess(boolean soterVerifySuccess) {
        this.soterVerifySuccess = soterVerifySuccess;
    }

    public int getSoterVerifyStatus() {
        return soterVerifyStatus;
    }

    public void setSoterVerifyStatus(int soterVerifyStatus) {
        this.soterVerifyStatus = soterVerifyStatus;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
