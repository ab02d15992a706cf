package com.dianping.base.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaActivity;
import com.dianping.base.entity.ShopConfig;
import com.dianping.base.widget.DSActionBar;
import com.dianping.dppos.R;
import com.dianping.push.AppInnerPushReceiver;
import com.dianping.push.AppInnerPushStaticVar;
import com.dianping.utils.PrettyDialogUtil;

/**
 * Base of the merchant app's screens: a NovaActivity with the merchant's shop and login token.
 */
public class MerchantActivity extends NovaActivity implements com.dianping.utils.UpdateHelperV2.FetchVersionInfoListener {

    /** Which bar a screen shows on top: the title bar, the older action bar, or none. */
    public enum ActionBarType {
        TITLEBAR, DSACTIONBAR, NONE
    }

    private DSActionBar dsActionBar;

    /** Shows a push that arrives while this screen is in front as a banner on it. */
    private AppInnerPushReceiver appInnerPushReceiver;

    /** A screen that fills the action bar (overrides onCreateActionBar) shows it; others the title bar. */
    public ActionBarType actionBarType() {
        try {
            if (getClass().getMethod("onCreateActionBar", DSActionBar.class).getDeclaringClass() != MerchantActivity.class) {
                return ActionBarType.DSACTIONBAR;
            }
        } catch (NoSuchMethodException ignored) {
        }
        return ActionBarType.TITLEBAR;
    }

    /** Hears the confirm button of showBeautifulAlertDialog. */
    public interface BeautifulAlertDialogOnClickListener {
        void onClick();
    }

    /** Asks the user to confirm the message; only 确定 calls the listener. */
    public void showBeautifulAlertDialog(String message, BeautifulAlertDialogOnClickListener listener) {
        if (isFinishing()) {
            return;
        }
        PrettyDialogUtil.twoButtonWithTitleAndContent(this, message, listener == null ? null : listener::onClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarType type = actionBarType();
        if (type == ActionBarType.DSACTIONBAR || type == ActionBarType.NONE) {
            hideTitleBar();
        }
        // A screen that works on one shop sends the merchant to the shop picker while none is chosen.
        if (needSelectShop() && shopConfig().shopId() == -1) {
            startActivityForResult("dpmer://selectshop", 1);
        }
    }

    /** Whether the screen works on the chosen shop, so one must be picked first. */
    protected boolean needSelectShop() {
        return false;
    }

    /** The action bar is made once the screen's own onCreate has run, so its onCreateActionBar sees the screen's state. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (actionBarType() == ActionBarType.DSACTIONBAR) {
            actionBar().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appInnerPushReceiver = new AppInnerPushReceiver(this);
        registerReceiver(appInnerPushReceiver, new IntentFilter(AppInnerPushStaticVar.APP_INNER_PUSH_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (appInnerPushReceiver != null) {
            unregisterReceiver(appInnerPushReceiver);
            appInnerPushReceiver = null;
        }
    }

    /**
     * The screen's action bar, made on first use above the content; it shows on screens of type
     * DSACTIONBAR, and elsewhere when a fragment asks for it (showActionBar).
     */
    public DSActionBar actionBar() {
        if (dsActionBar == null) {
            dsActionBar = (DSActionBar) getLayoutInflater().inflate(R.layout.ds_action_bar, null, false);
            dsActionBar.setTitle(getTitle());
            dsActionBar.setHomeAsUpListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            dsActionBar.setVisibility(actionBarType() == ActionBarType.DSACTIONBAR ? View.VISIBLE : View.GONE);
            addBarView(dsActionBar);
            onCreateActionBar(dsActionBar);
        }
        return dsActionBar;
    }

    /** Hook to fill the action bar once it is made. */
    public void onCreateActionBar(DSActionBar actionBar) {
    }

    public void showActionBar() {
        actionBar().show();
    }

    public void hideActionBar() {
        actionBar().hide();
    }

    public boolean isActionBarShowing() {
        return dsActionBar != null && dsActionBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (dsActionBar != null) {
            dsActionBar.setTitle(title);
        }
    }

    /** The shop the merchant works on. */
    public ShopConfig shopConfig() {
        return MerBaseApplication.instance().shopConfig();
    }

    /** The merchant's login token ("" when logged out). */
    public String edper() {
        return accountService().edper();
    }

    /** The merchant's account profile (empty when logged out). */
    public com.dianping.model.UserProfile getAccount() {
        return new com.dianping.model.UserProfile(accountService().profile(), accountService().edper());
    }

    /** Signs the merchant out. */
    public void logout() {
        accountService().logout();
    }

    /** A version check came back: offers the update when there is one. */
    @Override
    public void onFetchVersionInfoCompleted() {
        com.dianping.utils.UpdateHelperV2.getInstance().checkUpdate(this);
    }

    /** Whether this screen checks for a new app version when it starts. */
    protected boolean needCheckUpload() {
        return false;
    }

    /**
     * Asks the merchant to allow notifications when they are off, since order and payment
     * messages arrive as notifications. Returns whether they are on.
     */
    public boolean checkNotificationsEnabled() {
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            return true;
        }
        showSimpleAlertDialog("提示", "通知已关闭，将无法及时收到订单和收款消息，是否去开启？", "去开启",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                }, "取消", null);
        return false;
    }

    /**
     * Whether the app may draw over other apps (the floating windows it shows).
     */
    public boolean checkOverlayEnabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }
}
