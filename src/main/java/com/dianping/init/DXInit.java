/*
 * On the background pass, gives the a.a() object the context, channel id, version code and release
 * environment, then a module config, then the push token. It also passes the shop account id and
 * edper whenever edper is set. A session listener on the same channel re-queries a count that
 * drives a red alert. An account listener repeats the credential call whenever the account
 * changes.
 */
package com.dianping.init;

import com.dianping.accountservice.AccountListener;
import com.dianping.accountservice.AccountService;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.base.push.pushservice.Push;
import com.dianping.init.base.AbstractInit;
import com.dianping.util.TextUtils;
import com.dianping.utils.AndroidUtils;
import com.dianping.utils.RedAlertManager;
import com.sankuai.xm.im.ModuleConfig;
import com.sankuai.xm.im.b_2;
import com.sankuai.xm.im.session.entry.c;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.ui.a;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DXInit extends AbstractInit {

    /**
     * Used both for the setup call and for the session listener registration, so the two stay on
     * the same channel.
     */
    public static final short CHANNEL_ID = 1011;

    public DXInit(MerApplication application) {
        super(application);
    }

    @Override
    public void asyncInit() {
        super.asyncInit();
        a.a().a(application.getApplicationContext(), (short) 18, CHANNEL_ID, AndroidUtils.getAppVersionCode(application), EnvType.ENV_RELEASE);

        // Only PUB_CHAT is configured; any module left out of this map gets no entry.
        Map<ModuleConfig.Module, ModuleConfig.a> config = new HashMap<>();
        config.put(ModuleConfig.Module.PUB_CHAT, new ModuleConfig.a(100));
        a.a().a(config);

        // The callback runs whenever the token arrives, so the credential call below may happen
        // after asyncInit has returned.
        Push.getTokenAsync(application, new Push.IGetTokenCallback() {
            @Override
            public void onGetToken(String s) {
                a.a().a(s);
                // log in only when an account is present and not yet logged in
                if (!TextUtils.isEmpty(application.accountService().edper()) && !a.a().d()) {
                    // The shop account id becomes a string by concatenation with the empty string.
                    a.a().a(application.accountService().shopAccountId() + "", application.accountService().edper());
                }
            }
        });

        // Each session change triggers a fresh count query; deletions are ignored and leave the
        // alert as it was.
        b_2.a().a(CHANNEL_ID, new b_2.j() {
            @Override
            public void onSessionChanged(List<c> list) {
                getUnReadNum();
            }
            @Override
            public void onSessionDeleted(List<c> list) {
            }
        });

        application.accountService().addListener(new AccountListener() {
            @Override
            public void onAccountChanged(AccountService accountService) {
                // Unlike the token path, this does not check a.a().d() first, so an account change
                // always repeats the credential call when edper is non-empty.
                if(!TextUtils.isEmpty(application.accountService().edper()) ) {
                    a.a().a(application.accountService().shopAccountId() + "", application.accountService().edper());
                }
            }

            @Override
            public void onProfileChanged(AccountService accountService) {
            }
        });
    }

    /**
     * The count arrives in a callback: a positive value sets a Type 3 alert whose Content is the
     * count as text, for example 4 gives "4", and zero or a negative value removes it.
     */
    private void getUnReadNum() {
        a.a().a(new b_2.k<Integer>(){
            @Override
            public void onResult(Integer integer) {
                // Any exception is swallowed, including the one from unboxing a null result, so a
                // failed update leaves the alert unchanged.
                try {
                    if (integer > 0) {
                        RedAlertManager.getInstance().updateDependModuleRedAlert("\u6211\u7684", "\u8054\u7cfb\u8d23\u4efb\u9500\u552e",
                                new DPObject().edit().putInt("Type", 3).putString("Content", "" + integer).generate());
                    } else {
                        // Uses the same two keys as the update branch, so it removes exactly the
                        // alert set there.
                        RedAlertManager.getInstance().removeDependModuleRedAlert("\u6211\u7684", "\u8054\u7cfb\u8d23\u4efb\u9500\u552e");
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
