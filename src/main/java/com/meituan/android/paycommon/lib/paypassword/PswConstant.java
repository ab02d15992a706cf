package com.meituan.android.paycommon.lib.paypassword;

/**
 * 密码相关常量
 */
public interface PswConstant {

  /*跳转到页面后，响应的结果码*/
  int RESULT_SUCC = 1;//成功
  /**
   * RESULT_FAIL is 0, the same value as Activity.RESULT_CANCELED, so a plain back press also reads
   * as failure.
   */
  int RESULT_FAIL = 0;//失败

  /*跳转到页面后，响应的返回值的KEY，value需要进一步的业务逻辑处理*/
  String RESULT_PSW = "psw";//密码
  //支付设置密码，或者需要更改密码的地方
  int SCENE_PAY_PSW = 101;
  //抵扣券
  int SCENE_VOCHER = 102;
  //收银台支付
  int SCENE_PAY_CASHIER = 203;
  int SCENE_UNBIND_BANK_CARD = 104;
  int SCENE_PAY_BANK = 303;
}
