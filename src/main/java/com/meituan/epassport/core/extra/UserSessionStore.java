/*
 * Persists a logged-in user or a token model through AccountStore, and records the account's login
 * name in the login history.
 */
package com.meituan.epassport.core.extra;

import android.content.Context;

import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.AccountStore;

public class UserSessionStore {

  static {
    com.meituan.android.paladin.b.a("67b392d1342e58f5c2dfa9505e78fe05");
  }

  public static void saveUser(Context context, User user) {
    AccountStore.saveUser(context, user);
    AccountStore.addLoginHistory(context, user.getLogin());
  }

  public static void saveToken(Context context, TokenBaseModel tokenBaseModel) {
    AccountStore.saveTokenModel(context, tokenBaseModel);
    // The token is always saved, but without a business account no history entry is added.
    if (tokenBaseModel.getBizAcct() != null) {
      AccountStore.addLoginHistory(
          context, tokenBaseModel.getBizAcct().getLogin());
    }
  }
}
