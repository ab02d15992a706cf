/*
 * Base fragment for screens whose host activity routes back presses to them. It requires the host
 * to implement OnBackHandledInterface and registers itself with it on every start, so the host
 * holds the fragment started last. Subclasses report through onBackPressed whether they consumed
 * the press.
 */
package com.dianping.bizcomponent.preview.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dianping.agentsdk.fragment.AgentManagerFragment;
import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.bizcomponent.preview.OnBackHandledInterface;

import java.util.ArrayList;

public abstract class AbsBackHandledFragment extends AgentManagerFragment {

    protected OnBackHandledInterface mBackHandledInterface;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any host that lacks the interface makes creation fail with a ClassCastException.
        if (!(getActivity() instanceof OnBackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implements OnBackHandledInterface");
        } else {
            this.mBackHandledInterface = (OnBackHandledInterface) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration repeats on each start, so after switching fragments the host asks the one
        // started most recently.
        if (this.mBackHandledInterface != null) {
            this.mBackHandledInterface.setSelectedFragment(this);
        }
    }

    @org.jetbrains.annotations.Nullable
    @Override
    protected ArrayList<AgentListConfig> generaterDefaultConfigAgentList() {
        return null;
    }

    /**
     * True means the press was consumed; false lets the host run its default back handling.
     */
    public abstract boolean onBackPressed();
}
