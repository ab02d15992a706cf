/*
 * Gives the environment switcher its context, starts loading the pinyin table, and adds the
 * environment list fragment on first creation.
 */
package com.sankuai.meituan.switchtestenv;

import android.app.Activity;
import android.os.Bundle;

public class TestEnvListActivity extends Activity {

    static {
        com.meituan.android.paladin.b.a("046394b2a283d40dd1029f3a28700316");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TestEnvSwitcher.setAppContext(getApplicationContext());
        CharacterParser.init(getApplicationContext());
        // After recreation the fragment manager restores the old fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            TestEnvListFragment listFragment = new TestEnvListFragment();
            getFragmentManager().beginTransaction().add(android.R.id.content, listFragment).commit();
        }
    }
}
