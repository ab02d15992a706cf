/*
 * Wraps a change-password parameter map as an RxJava Func2; call casts its two arguments to String
 * and passes them, with the map, to requestChangePassword.
 */
package com.meituan.epassport.component;

import java.util.HashMap;

final class ChangePasswordCallFunc implements rx.functions.Func2 {
    private final HashMap params;
   private ChangePasswordCallFunc(HashMap params){
       this.params=params;
   }

   public static rx.functions.Func2  of(HashMap params){
       return new ChangePasswordCallFunc(params);
   }

    @Override
    public Object call(Object o, Object o2) {
        return ChangePasswordPresenter.requestChangePassword(params,(String)o,(String)o2);
    }
}
