/*
 * Singleton FuncN for combineLatest that turns the latest values of the registration fields into
 * one Boolean through isAllNotEmpty.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import rx.functions.FuncN;

final class AllNotEmptyFunc implements FuncN {

  private static final AllNotEmptyFunc instance = new AllNotEmptyFunc();

  private AllNotEmptyFunc() {

  }

  public static FuncN getInstance() {
    return instance;
  }

  @Override
  public Object call(Object[] args) {
    return EPassportRegisterSubAccountFragment.isAllNotEmpty(args);
  }
}
