/*
 * Asks the server to send an SMS verification code for the given scene; scene is the only
 * request-specific parameter.
 */
package com.meituan.android.paycommon.lib.paypassword.verifysms;

import com.meituan.android.paycommon.lib.paypassword.PasswordMessage;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class GetSMSBusinessRequest extends BaseBusinessRequest<PasswordMessage> {
  private static final String PATH = "/api/mpm/reqsmscode";

  public GetSMSBusinessRequest(int scene) {

    getParam().put("scene", scene+"");
  }

  @Override
  public String createPath() {
    return PATH;
  }
  /**
   * No fingerprint parameter is added for this call.
   */
  @Override
  public boolean isNeedFingerPrint() {
    return false;
  }
}
