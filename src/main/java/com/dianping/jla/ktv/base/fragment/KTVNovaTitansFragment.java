/*
 * Web fragment that, after the parent's onCreate, installs a Titans UI manager with a custom back
 * icon and close icon id 0 on the inherited knbWebCompat settings.
 */
package com.dianping.jla.ktv.base.fragment;

import android.os.Bundle;

import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.dppos.R;
import com.dianping.titans.ui.TitansUIManager;
import com.meituan.android.paladin.b;

public class KTVNovaTitansFragment extends NovaTitansFragment {
    
    static {
        b.a("f635efc0727c22a6a9917a24eb31e5e4");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitansUIManager titansUIManager = new TitansUIManager();
        titansUIManager.setCustomBackIconId(b.a(R.drawable.ic_web_back));
        titansUIManager.setCloseIcon(0);
        // This runs after super.onCreate, so it replaces any UI manager set on these web settings
        // earlier in that call.
        knbWebCompat.getWebSettings().setUIManager(titansUIManager);
    }
}
