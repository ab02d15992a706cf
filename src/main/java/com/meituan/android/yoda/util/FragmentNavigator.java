/*
 * Adds, replaces and pops fragments in one container through a FragmentManager. add2 commits
 * without a back-stack entry, while replace2 records one, so pop can only undo replace2 steps.
 * Commits allow state loss, so they do not throw after the host has saved its state. Every method
 * does nothing when the manager is null.
 */
package com.meituan.android.yoda.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dianping.dppos.R;

/**
 * 代理通过 FragmentManager 进行 fragment 替换及跳转的逻辑
 */
public class FragmentNavigator {
    static {
        com.meituan.android.paladin.b.a("e82acc9b28e6ad87d9499834f77968a2");
    }

    private FragmentManager fragmentManager;
    private int containerId;

    public FragmentNavigator(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void add2(Fragment fragment, String tag) {
        if (null != fragmentManager) {
            fragmentManager.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
        }
    }

    public void replace2(Fragment fragment, String tag) {
        if (null != fragmentManager) {
            // The four animations are enter, exit, pop-enter and pop-exit, in that order, so
            // popping plays the slide in reverse.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fragment_right_enter_anim, R.anim.fragment_left_exit_anim, R.anim.fragment_left_enter_anim, R.anim.fragment_right_exit_anim)
                    .replace(containerId, fragment, tag).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    /**
     * 如果 FragmentManager 的 back stack 中还有 fragment，会弹出并返回 true，否则返回false
     */
    public boolean pop() {
        if (null != fragmentManager) {
            // An empty back stack returns false and pops nothing, leaving the back press to the
            // caller.
            if (fragmentManager.getBackStackEntryCount() == 0) {
                return false;
            }
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }
}
