/*
 * Hosts the module URL list fragment. It adds the fragment only on first creation, because the
 * fragment manager restores it after recreation.
 */
package com.sankuai.meituan.switchtestenv;

import android.app.Activity;
import android.os.Bundle;

public class TestEnvUrlListActivity extends Activity {

    static {
        com.meituan.android.paladin.b.a("db6c17c58da93a564621df1b6fcf3221");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            TestEnvUrlListFragment listFragment = new TestEnvUrlListFragment();
            getFragmentManager().beginTransaction().add(android.R.id.content, listFragment).commit();
        }
    }
}
