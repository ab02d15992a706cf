/*
 * Chooses and builds the presenter for each login method from the mode bits the owner reports. Bit
 * 11 picks the verification variant. Bit 12, or neither bit, picks the standard login variant, and
 * bit 11 wins when both are set. Account and mobile presenters are built by reflection through
 * `create`, while SMS presenters are built directly with event value 2.
 */
package com.meituan.epassport.core.presenter;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.extra.LoginTypeFlags;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class LoginPresenterFactory {

    static {
        // Runs once when the class is loaded, before any factory method is used.
        PaladinResources.register("2c65564be8951bcd77c02badad229dcb");
    }

    /**
     * The class needs a public constructor taking exactly one ViewControllerOwner. Any reflection failure,
     * including an exception thrown by that constructor, is rethrown as RuntimeException.
     */
    public static <U> U create(@NonNull Class<U> clazz, ViewControllerOwner<?> context) {
        try {
            // `getConstructor` matches only a public constructor whose declared parameter type is
            // exactly `ViewControllerOwner`.
            Constructor<U> beanClassConstructor = clazz.getConstructor(ViewControllerOwner.class);
            return beanClassConstructor.newInstance(context);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot create an instance of " + clazz, e);
        } catch (InstantiationException e) {
            throw new RuntimeException("Cannot create an instance of " + clazz, e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Cannot create an instance of " + clazz, e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Cannot create an instance of " + clazz, e);
        }
    }


    /**
     * The bit-12 branch and the fallback build the same class, so only bit 11 changes the result.
     */
    public static AbsAccountPresenter produceAccountPresenter(ViewControllerOwner<?> callback) {
        if (LoginTypeFlags.hasBit11(callback.mode())) {
            return create(V2VerificationAccountPresenter.class, callback);
        } else if (LoginTypeFlags.hasBit12(callback.mode())) {
            return create(V2LoginAccountPresenter.class, callback);
        }
        return create(V2LoginAccountPresenter.class, callback);

    }


    /**
     * Same choice as for accounts: bit 11 gives the verification presenter, and anything else
     * gives `V2LoginMobilePresenter`.
     */
    public static AbsMobilePresenter produceMobilePresenter(ViewControllerOwner<?> callback) {
        if (LoginTypeFlags.hasBit11(callback.mode())) {
            return create(V2VerificationMobilePresenter.class, callback);
        } else if (LoginTypeFlags.hasBit12(callback.mode())) {
            return create(V2LoginMobilePresenter.class, callback);
        }
        return create(V2LoginMobilePresenter.class, callback);

    }

    //todo 为什么泛型是send?
    public static AbsSendSMSPresenter<SendSmsResult, RetrieveInfo> produceSendSMSPresenter(ViewControllerOwner<SendSmsResult> context) {
        // Bit 11 is tested first, so a mode with both bits set gets `V2VerificationSMSPresenter`.
        if (LoginTypeFlags.hasBit11(context.mode())) {
            return new V2VerificationSMSPresenter(context, 2);
        } else if (LoginTypeFlags.hasBit12(context.mode())) {
            return new V2SendSMSPresenter(context, 2);
        }
        return new V2SendSMSPresenter(context, 2);
    }

}
