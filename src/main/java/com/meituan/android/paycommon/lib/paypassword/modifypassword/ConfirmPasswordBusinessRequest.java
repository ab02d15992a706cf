/*
 * Builds the call that checks a pay password against the server: the password and scene go into
 * the request parameters for a fixed path under the provider host, and the fingerprint parameter
 * is left out.
 */
package com.meituan.android.paycommon.lib.paypassword.modifypassword;

import com.meituan.android.paycommon.lib.paypassword.PasswordMessage;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class ConfirmPasswordBusinessRequest extends BaseBusinessRequest<PasswordMessage> {
  private static final String PATH = "/api/mpm/verifypayhash";

  public ConfirmPasswordBusinessRequest(String paypass,int scene) {
    getParam().put("paypass", paypass);
    getParam().put("scene", scene+"");
  }

  @Override
  public String createPath() {
    return PATH;
  }
  @Override
  public boolean isNeedFingerPrint() {
    return false;
  }
}
