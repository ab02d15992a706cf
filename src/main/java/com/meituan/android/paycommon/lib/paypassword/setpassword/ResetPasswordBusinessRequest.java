/*
 * Builds the password-reset call, sending the new password, its repeat and the scene, with no
 * current password or SMS code among the parameters.
 */
package com.meituan.android.paycommon.lib.paypassword.setpassword;

import com.meituan.android.paycommon.lib.paypassword.PasswordMessage;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class ResetPasswordBusinessRequest extends BaseBusinessRequest<PasswordMessage> {
  private static final String PATH = "/api/mpm/resetpayhash";

  public ResetPasswordBusinessRequest(String password, String password2,int scene) {
    getParam().put("paypass", password);
    getParam().put("paypass2", password2);
    // scene is sent as its decimal string, so 101 becomes "101".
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
