/*
 * Tracks the verification fragments an activity has shown in one static list of type-id and tag
 * entries, with the visible one last, and turns shows and back presses into transactions. A show
 * reuses any fragment found by tag, hides the previous top, moves a repeated type id to the end,
 * then trims the oldest fragments beyond eight. Going back hides the top, or removes it when it is
 * the web view, and shows the entry below. The list survives across activities until clear() is
 * called.
 */
package com.meituan.android.yoda.util;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.meituan.android.yoda.data.VerifyTypes;
import com.meituan.android.yoda.fragment.YodaWebViewFragment;
import com.meituan.android.yoda.interfaces.FragmentDescriptor;

import java.util.LinkedList;
import java.util.List;

public class FragmentStackManager {
    static {
        com.meituan.android.paladin.b.a("b346b18e55b40501f91409ec2001d305");
    }

    /**
     * Eager singleton. All state lives in StackOperations statics, so every caller shares the same
     * list.
     */
    private static FragmentStackManager instance = new FragmentStackManager();

    private FragmentStackManager() {

    }

    public static FragmentStackManager getInstance() {
        return instance;
    }

    @UiThread
    public void show(@NonNull FragmentActivity activity, int containerId, @NonNull FragmentDescriptor<Fragment> descriptor) {
        StackOperations.showFragment(activity, containerId, descriptor);
    }

    /**
     * 某些 fragment 需要拦截返回键,需要自己处理 or 让 FragmentManager 处理
     *
     * @param activity
     * @return true--FragmentManager 帮忙处理前一个 fragment  false--不作处理
     */
    @UiThread
    public boolean handleBackPressed(@NonNull FragmentActivity activity) {
        // Pops only when the activity is live, at least two entries are listed and the top type
        // passes VerifyTypes.isSpecialType. Otherwise it returns false and builds no transaction.
        return StackOperations.backPressedIfAllowed(activity);
    }

    /**
     * 关闭自己
     *
     * @param activity
     */
    @UiThread
    public boolean goBack(@NonNull FragmentActivity activity) {
        // Needs at least two listed entries: with fewer, a stack.getLast() call throws
        // NoSuchElementException.
        return StackOperations.backPressed(activity);
    }

    public int getCurrentTypeId() {
        return StackOperations.getTopTypeId();
    }

    public void clear() {
        StackOperations.clearStack();
    }

    private static class StackOperations {

        private static final String TAG = FragmentStackManager.class.getSimpleName();
        /**
         * The web-view fragment must use this tag. Entries carrying it are removed from the
         * manager rather than hidden when they leave the top.
         */
        private static final String WEB_VIEW_TAG = YodaWebViewFragment.class.getSimpleName();
        /**
         * Oldest first, visible fragment last. addToStack keeps one entry per type id.
         */
        private static LinkedList<StackEntry> stack = new LinkedList<>();


        public static void showFragment(FragmentActivity activity, int containerId, FragmentDescriptor<Fragment> descriptor) {
            YodaLog.logError(TAG, "show before:" + stack);
            if (ActivityStateUtil.isFinishedOrDestroyed(activity)) {
                return;
            }

            int typeId = descriptor.getTypeId();
            // Flushes earlier commitAllowingStateLoss transactions so the lookup by tag sees the
            // fragments they added or removed.
            executePendingTransactions2(activity);
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(descriptor.getTag());
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // A fragment still held under this tag is reused and shown again; only a missing one
            // is created and added.
            if (null == fragment) {
                // 创建实例对应的Fragment
                fragment = descriptor.getFragment();
                if (null == fragment) {
                    YodaLog.logWarning(TAG, "cannot create instance with " + descriptor.getTypeId() + ":" + descriptor.getTag());
                    return;
                }
                transaction.add(containerId, fragment, descriptor.getTag());
            }
            try {
                // Must run before addToStack, because it reads stack.getLast() to find the
                // previous top. That top is hidden, not removed.
                removeTopFragment(activity, transaction);
                transaction.show(fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
                // The list changes only after commit, so an exception while building the
                // transaction leaves it untouched. trimCache then flushes this commit, so its
                // count includes the new fragment.
                addToStack(typeId, descriptor.getTag());
                // ensure memory cache
                trimCache(activity);
                YodaLog.logError(TAG, "show after:" + stack);
            } catch (Exception ignored) {
            }
        }

        /**
         * The current top leaves first: it is removed if it is the web view, hidden otherwise, and
         * its entry is dropped. The fragment of the new last entry is then shown in the same
         * transaction. Example: with [A, B] and B not the web view, B is hidden, the list becomes
         * [A], and A is shown.
         */
        public static boolean backPressed(@NonNull FragmentActivity activity) {
            executePendingTransactions2(activity);
            FragmentTransaction transaction;
            if (WEB_VIEW_TAG.equals(stack.getLast().tag)) {
                transaction = prepareTransaction(activity, true);
                if (null == transaction) {
                    transaction = activity.getSupportFragmentManager().beginTransaction();
                }
            } else {
                Fragment lastFragment = activity.getSupportFragmentManager().findFragmentByTag(stack.getLast().tag);
                // The entry is dropped before the null check. A top whose fragment is gone is
                // therefore unlisted even though false is returned and nothing is committed.
                stack.remove(stack.getLast());
                if (null == lastFragment) {
                    return false;
                }
                transaction = activity.getSupportFragmentManager().beginTransaction().hide(lastFragment);
            }
            // A false return here leaves the earlier removal uncommitted, while the list change
            // stays.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(stack.getLast().tag);
            if (null == fragment) {
                return false;
            }
            transaction.show(fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
            YodaLog.logError(TAG, "backPressed after:" + stack);
            return true;
        }

        public static boolean backPressedIfAllowed(@NonNull FragmentActivity activity) {
            YodaLog.logError(TAG, "backPressed before:" + stack);
            if (ActivityStateUtil.isFinishedOrDestroyed(activity) || stack.size() <= 1) {
                return false;
            }
            // Non-special top types return false, so the caller handles the key itself. The steps
            // below match backPressed.
            if (!VerifyTypes.isSpecialType(stack.getLast().typeId)) {
                return false;
            }

            executePendingTransactions2(activity);
            FragmentTransaction transaction;
            if (WEB_VIEW_TAG.equals(stack.getLast().tag)) {
                transaction = prepareTransaction(activity, true);
                if (null == transaction) {
                    transaction = activity.getSupportFragmentManager().beginTransaction();
                }
            } else {
                Fragment lastFragment = activity.getSupportFragmentManager().findFragmentByTag(stack.getLast().tag);
                stack.remove(stack.getLast());
                if (null == lastFragment) {
                    return false;
                }
                transaction = activity.getSupportFragmentManager().beginTransaction().hide(lastFragment);
            }
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(stack.getLast().tag);
            if (null == fragment) {
                return false;
            }
            transaction.show(fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
            YodaLog.logError(TAG, "backPressed after:" + stack);
            return true;
        }

        public static int getTopTypeId() {
            StackEntry entry;
            if (stack.size() < 1 || null == (entry = stack.getLast())) {
                return -1;
            }
            return entry.typeId;
        }

        public static void clearStack() {
            stack.clear();
        }

        /**
         * The previous top is only hidden, so it stays in the FragmentManager and keeps counting
         * toward trimCache's limit.
         */
        private static void removeTopFragment(FragmentActivity activity, FragmentTransaction transaction) {
            if (stack.size() > 0) {
                Fragment top = activity.getSupportFragmentManager().findFragmentByTag(stack.getLast().tag);
                if (null != top) {
                    transaction.hide(top);
                }
            }
        }

        /**
         * A listed type id is moved to the end instead of being added twice, and the old entry
         * keeps its original tag. Example: [1, 2, 3] plus type 2 gives [1, 3, 2].
         */
        private static void addToStack(int typeId, String tag) {
            YodaLog.logError(TAG, "addToList before:" + stack);
            // 判断是否已添加了相同的fragment
            boolean contained = false;
            StackEntry entryToAdd = null;
            for (StackEntry item : stack) {
                if (item.typeId == typeId) {
                    entryToAdd = item;
                    // Removing inside the for-each works only because the loop breaks right after;
                    // continuing would throw ConcurrentModificationException.
                    stack.remove(item);
                    contained = true;
                    break;
                }
            }
            if (!contained) {
                entryToAdd = new StackEntry();
                entryToAdd.typeId = typeId;
                entryToAdd.tag = tag;
            }
            stack.addLast(entryToAdd);
            YodaLog.logError(TAG, "addToList after:" + stack);
        }

        /**
         * 防止fragment堆积过多
         */
        private static void trimCache(FragmentActivity activity) {
            // Flushing first makes getFragments include the fragment that showFragment just
            // committed.
            executePendingTransactions2(activity);
            List<Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();
            YodaLog.logError(TAG, "ensureMemoryCache before,fragmentList:" + fragmentList);
            int preCountInList = 0;
            // A non-forced call removes a web-view fragment that is no longer on top, and that
            // removal counts as already pending.
            FragmentTransaction transaction = prepareTransaction(activity, false);
            if (transaction != null) {
                preCountInList = 1;
            }
            // The loop runs until the fragment count minus pending removals is at most eight.
            // Example: ten fragments and no stray web view unlist the two oldest entries and
            // remove their fragments, giving 10 - 2 = 8. An entry whose fragment is gone is
            // unlisted without raising the count.
            while (fragmentList != null && fragmentList.size() - preCountInList > 8) {
                String tagToRemove = stack.getFirst().tag;
                stack.removeFirst();
                Fragment fragmentToRemove = activity.getSupportFragmentManager().findFragmentByTag(tagToRemove);
                if (null != fragmentToRemove) {
                    if (null == transaction) {
                        transaction = activity.getSupportFragmentManager().beginTransaction();
                    }
                    transaction.remove(fragmentToRemove);
                    preCountInList++;
                }
            }
            if (transaction != null) {
                transaction.commitAllowingStateLoss();
            }
            YodaLog.logError(TAG, "ensureMemoryCache after,fragmentList:" + fragmentList);
        }

        /**
         * Removes the web-view fragment when forced or when it is not on top, and drops its entry
         * even if no fragment is found. The transaction is returned uncommitted, or null when
         * nothing was found.
         */
        private static FragmentTransaction prepareTransaction(FragmentActivity activity, boolean force) {
            FragmentTransaction transaction = null;
            if (force || !WEB_VIEW_TAG.equals(stack.getLast().tag)) {   // 如果顶层不是YodaWebViewFragment
                Fragment preWebViewFragment = activity.getSupportFragmentManager().findFragmentByTag(WEB_VIEW_TAG);
                if (null != preWebViewFragment) {
                    transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.remove(preWebViewFragment);
                }
                removeWebViewEntry();
            }
            return transaction;
        }

        /**
         * Drops only the first web-view entry. The break also stops the for-each from throwing
         * after the removal.
         */
        private static void removeWebViewEntry() {
            for (StackEntry item : stack) {
                if (WEB_VIEW_TAG.equals(item.tag)) {
                    stack.remove(item);
                    break;
                }
            }
        }

        /**
         * Errors are swallowed, such as the IllegalStateException thrown when transactions are
         * already executing, so later lookups may see stale state.
         */
        private static void executePendingTransactions2(@NonNull FragmentActivity activity) {
            try {
                activity.getSupportFragmentManager().executePendingTransactions();
            } catch (Exception e) {
            }
        }

        private static class StackEntry {
            int typeId;   // 特殊类型的标识
            String tag;

            @Override
            public String toString() {
                return tag;
            }
        }
    }
}
