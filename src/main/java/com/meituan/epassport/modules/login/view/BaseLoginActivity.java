/*
 * Base screen for login activities: a subclass supplies a layout and the BizLoginView inside it.
 * onCreate fixes portrait orientation, inflates that layout and styles the toolbar from
 * BizThemeManager.THEME. It then registers this activity as the view's forget-account listener, so
 * onClick opens the find-account choice dialog. Pausing and activity results are passed on to the
 * same login view, so that view must be non-null from onCreate onward.
 */
package com.meituan.epassport.modules.login.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.meituan.epassport.R;
import com.meituan.epassport.dialog.FindAccountChoiceDialog;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.sankuai.cep.component.zygotekit.BaseTabActivity;
import com.meituan.sankuai.cep.component.zygotekit.BaseToolbarActivity;

@Deprecated
public abstract class BaseLoginActivity extends BaseTabActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initContentView(getLoginLayoutId(), true);
        setToolbarTitle(R.string.biz_account_login);
        setToolbarTitleSize(18);
        // The custom back image is applied unless the intent carries both NEW_TASK and CLEAR_TASK.
        // For example, flags with only NEW_TASK mask to NEW_TASK, which differs from the pair, so
        // the image is still set.
        if ((getIntent().getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) != (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
            setBackButtonImage(BizThemeManager.THEME.getBackButtonDrawable());
        }

        // A value of -1 is treated as no right-top text resource, so the right view text is left
        // unset.
        if (BizThemeManager.THEME.getLoginRightTopTxt() != -1) {
            setRightViewText(BizThemeManager.THEME.getLoginRightTopTxt());
        }
        setRightViewTextSize(18);
        setRightViewTextColor(BizThemeManager.THEME.getThemeColor());

        View.OnClickListener clickListener = BizThemeManager.THEME.getToolbarRightClickListener();
        if (clickListener != null) {
            setRightClickListener(clickListener);
        }

        BizLoginView loginView = getLoginView();
        if (loginView == null) {
            throw new RuntimeException("you must include BizLoginView in your layout!");
        }

        loginView.setForgetAccountListener(this);
    }

    protected abstract int getLoginLayoutId();

    protected abstract BizLoginView getLoginView();

    @Override
    protected BaseToolbarActivity.a_2.a_3 builder() {
        return new BaseToolbarActivity.a_2.a_3().a(18).b(R.color.biz_login_tab_normal);
    }

    @Override
    public void onClick(View v) {
        FindAccountChoiceDialog.showDialog(getSupportFragmentManager());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This relies on the non-null check in onCreate, because getLoginView is called again here
        // instead of being cached.
        getLoginView().unSubscribeObservables();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        getLoginView().onActivityResult(requestCode, resultCode, intent);
    }
}
