/*
 * Builds the password-change call: the new password, its repeat, the current password and the
 * scene go into the request parameters for a fixed path.
 */
package com.meituan.android.paycommon.lib.paypassword.modifypassword;

import com.meituan.android.paycommon.lib.paypassword.PasswordMessage;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class ModifyPasswordBusinessRequest extends BaseBusinessRequest<PasswordMessage> {
  private static final String PATH ="/api/mpm/modifypayhash";

  public ModifyPasswordBusinessRequest(String password, String password2,String currentpassword,int scene) {
    getParam().put("paypass", password);
    getParam().put("paypass2", password2);
    getParam().put("currentpaypass",currentpassword);
    getParam().put("scene", scene+"");
  }

  @Override
  public String createPath() {
    return PATH;
  }
  /**
   * Returning false keeps nb_fingerprint out of the common parameters added by the base class.
   */
  @Override
  public boolean isNeedFingerPrint() {
    return false;
  }
}
