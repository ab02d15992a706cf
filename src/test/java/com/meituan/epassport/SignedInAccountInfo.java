package com.meituan.epassport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.account.ModifyAccountInfoActivity;
import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginActivityV2;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginFakeActivity;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.widgets.edittext.EPassportFormEditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Signs the stand-in's "demo" account in on the app's sign-in screen (dpmer://unifylogin) and opens
 * the app's account-info screen, where the sign-in SDK's account edits start. The screens built go
 * into the list the test closes.
 */
public final class SignedInAccountInfo {

    private SignedInAccountInfo() {
    }

    public static ModifyAccountInfoActivity open(MerApplication app, List<ActivityController<?>> screens) throws Exception {
        ActivityController<UnifyLoginActivityV2> signIn = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        screens.add(signIn);
        ((EPassportFormEditText) signIn.get().findViewById(R.id.pfet_input_account)).setText("demo");
        ((EPassportFormEditText) signIn.get().findViewById(R.id.pfet_input_password)).setText("demo123");
        signIn.get().findViewById(R.id.account_login_btn).performClick();
        AppStart.idleUntil(() -> shadowOf(signIn.get()).peekNextStartedActivity() != null);
        screens.add(Robolectric.buildActivity(UnifyLoginFakeActivity.class,
                shadowOf(signIn.get()).getNextStartedActivity()).setup());
        AppStart.idleUntil(() -> !TextUtils.isEmpty(app.accountService().edper()));

        ActivityController<ModifyAccountInfoActivity> info = Robolectric.buildActivity(ModifyAccountInfoActivity.class).setup();
        screens.add(info);
        // what the sign-in started (dpmer://launch) is not the account screens'
        while (shadowOf(info.get()).getNextStartedActivity() != null) {
        }
        return info.get();
    }
}
