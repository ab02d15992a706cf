/*
 * Sends a received SMS verification code with its scene for the server to check, at a fixed path
 * under the provider host.
 */
package com.meituan.android.paycommon.lib.paypassword.verifysms;

import com.meituan.android.paycommon.lib.paypassword.PasswordMessage;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class VerifySMSBusinessRequest extends BaseBusinessRequest<PasswordMessage> {
  private static final String PATH = "/api/mpm/verifysmscode";

  public VerifySMSBusinessRequest(String verifycode,int scene) {
    getParam().put("verifycode", verifycode);
    getParam().put("scene", scene+"");
  }

  @Override
  public String createPath() {
    return PATH;
  }
  /**
   * Keeps nb_fingerprint out of this request's parameters.
   */
  @Override
  public boolean isNeedFingerPrint() {
    return false;
  }
}
