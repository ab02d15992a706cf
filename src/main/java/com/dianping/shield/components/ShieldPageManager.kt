/*
 * Keeps a stack of page fragments for each FragmentManager, with managers shared through a static
 * map that from and childFrom fill on first lookup. startPage adds a fragment to a container and
 * directly pauses and stops the page beneath it. backToPrePage removes a page and, only when it
 * was the top one, directly starts and resumes the page below. When no id is given, the container
 * id from the last startPage call is reused.
 */
package com.dianping.shield.components

import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager

import java.util.HashMap

/**
 * Supports management of page fragments,
 *
 */

class ShieldPageManager(private val fragmentManager: FragmentManager) {
    private val fragments: MutableList<Fragment> = mutableListOf()
    /**
     * Default container for later startPage calls; stays -1 until a call passes an id.
     */
    private var containerId = -1

    @JvmOverloads
    fun startPage(page: Fragment, @IdRes id: Int = containerId, tag: String? = null) {
        containerId = id
        fragmentManager.beginTransaction().add(containerId, page, tag).commitNowAllowingStateLoss()
        fragments.add(page)

        if (fragments.size > 1) {
            // Example: pushing a second page makes index 0 get onPause and onStop called directly,
            // because adding a fragment does not change the lifecycle of the one beneath.
            replenishLifecycle(fragments[fragments.size - 2], State.STOPPED)
        }
    }

    fun backToPrePage(page: Fragment): Boolean {
        // With zero or one page there is nothing to go back to, so the manager is dropped from the
        // shared map and false is returned without removing anything.
        return if (fragments.size in 0..1) {
            managerMap.remove(fragmentManager)
            false
        } else {
            val currentFragment = fragments[fragments.size - 1]
            val prevFragment = fragments[fragments.size - 2]
            // A page below the top is removed without lifecycle calls; prevFragment is resumed
            // only when the top page itself goes.
            if (page != currentFragment) {
                fragmentManager.beginTransaction().remove(page).commitNowAllowingStateLoss()
                fragments.remove(page)
            } else {
                fragmentManager.beginTransaction().remove(currentFragment).commitNowAllowingStateLoss()
                fragments.remove(currentFragment)
                replenishLifecycle(prevFragment, State.RESUMED)
            }
            true
        }
    }

    private fun replenishLifecycle(fragment: Fragment, state: State) {
        // Lifecycle callbacks are forwarded only while the fragment still has a host.
        if (fragment.host != null) {
            when (state) {
                State.STOPPED -> {
                    fragment.onPause()
                    fragment.onStop()
                }
                State.RESUMED -> {
                    fragment.onStart()
                    fragment.onResume()
                }
                else -> {
                }
            }
        }
    }

    companion object {

        /**
         * One manager per FragmentManager, created on first lookup and kept until backToPrePage
         * drops it or a later lookup finds its FragmentManager destroyed.
         */
        private val managerMap = HashMap<FragmentManager, ShieldPageManager>()

        @JvmStatic
        fun childFrom(fragment: Fragment): ShieldPageManager? {
            // A fragment that is not added gets null instead of a manager for its child fragments.
            return if (fragment.isAdded) {
                getPageManager(fragment.childFragmentManager)
            } else {
                null
            }
        }

        @JvmStatic
        fun from(fragment: Fragment): ShieldPageManager? {
            return getPageManager(fragment.fragmentManager)
        }

        @JvmStatic
        fun from(activity: FragmentActivity): ShieldPageManager? {
            return getPageManager(activity.supportFragmentManager)
        }

        private fun getPageManager(fragmentManager: FragmentManager?): ShieldPageManager? {
            if (fragmentManager == null) {
                return null
            }
            // Managers whose FragmentManager is destroyed are purged before every lookup, so stale
            // entries do not build up.
            managerMap.keys.removeAll { it.isDestroyed }
            var pageManager = managerMap[fragmentManager]
            if (pageManager == null) {
                pageManager = ShieldPageManager(fragmentManager)
                managerMap[fragmentManager] = pageManager
            }
            return pageManager
        }
    }
}
