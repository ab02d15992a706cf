/*
 * Builds the call that sets a pay password, sending the new password, its repeat, the scene and an
 * SMS verification code as request parameters.
 */
package com.meituan.android.paycommon.lib.paypassword.setpassword;

import com.meituan.android.paycommon.lib.paypassword.PasswordMessage;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class SetPasswordBusinessRequest extends BaseBusinessRequest<PasswordMessage> {
  private static final String PATH = "/api/mpm/setpayhash";

  public SetPasswordBusinessRequest(String password, String password2,String verifycode,int scene) {
    getParam().put("paypass", password);
    getParam().put("paypass2", password2);
    getParam().put("scene", scene+"");
    getParam().put("verifycode",verifycode);
  }

  @Override
  public String createPath() {
    return PATH;
  }
  /**
   * False here means the base class omits nb_fingerprint when it fills in the common parameters.
   */
  @Override
  public boolean isNeedFingerPrint() {
    return false;
  }
}
