/*
 * Shows a title-less screen holding one sign-up fragment, which is built with a privacy link text,
 * a title, an empty subtitle and a visible login hint, then placed into the container view. The
 * callback installed on the fragment handles server errors here. Error code HAVE_SIGN_UP opens a
 * dialog whose positive button starts the login screen, and any other server error becomes a
 * toast. Other throwables return false, so the fragment's own failure handling runs. Login
 * requests open the login screen, and privacy-link clicks are reported as handled.
 */
package com.meituan.epassport.libcore.modules.signup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.utils.ToastUtils;

/**
 * Hosts the sign-up fragment and overrides its callback, so login and server error handling stay
 * inside this activity.
 */
public class EPassportSignUpActivity extends AppCompatActivity {

    static {
        PaladinResources.register("edfae9d9d7cc36cdc9654f09251c28b6");
    }

    private View mRootView;
    private int animateY;
    private static final int HAVE_SIGN_UP = 1047;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView installs the content, or the
        // framework throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(PaladinResources.resolve(R.layout.epassport_activity_register));

        // The empty subtitle makes the fragment hide its small title view.
        EPassportSignUpFragment fragment = EPassportSignUpFragment.instance(
                "《隐私协议》", "商家注册", "", true);
        fragment.setSignUpCallBack(new SignUpCallBack() {
            @Override
            public boolean handleSignUpError(Throwable throwable) {
                if (throwable instanceof ServerException) {
                    ServerException e = (ServerException) throwable;
                    // The negative button has a null listener, so it only dismisses the dialog and
                    // leaves the user on this screen.
                    if (e != null && e.getErrorCode() == HAVE_SIGN_UP) {
                        new AlertDialog.Builder(EPassportSignUpActivity.this)
                                .setTitle("温馨提示")
                                .setMessage(e.message)
                                .setPositiveButton("去登录",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                EPassportSDK.getInstance().startLoginActivityV2(EPassportSignUpActivity.this);
                                            }
                                        })
                                .setNegativeButton("更换手机号", null)
                                .create()
                                .show();
                    } else {
                        // Any other server error code is shown with the exception's own message.
                        ToastUtils.show(EPassportSignUpActivity.this, e.message);
                    }
                    // Returning true tells the fragment to skip its plugin-free toasts. Returning
                    // false below, for non-server errors, lets it show its generic failure text.
                    return true;
                }
                return false;
            }

            @Override
            public boolean onLoginRequested() {
                EPassportSDK.getInstance().startLoginActivityV2(EPassportSignUpActivity.this);
                // Returning true stops the fragment from starting login again and from finishing
                // this activity, so this screen stays on the back stack.
                return true;
            }

            @Override
            public boolean interceptPrivacyClick() {
                return true;
            }
        });

        // The commit runs synchronously, so the fragment is attached before onCreate returns. It
        // does not throw if state was already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commitNowAllowingStateLoss();

        mRootView = findViewById(R.id.container);
    }
}
