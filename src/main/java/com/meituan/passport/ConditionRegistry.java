/*
 * Keeps one weakly held Checker per owner class name, and check() answers for whichever owner was
 * last passed to setOwner. Call registerChecker and setOwner before check, or check returns false.
 */
package com.meituan.passport;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ConditionRegistry {
    private String lastClassName;

    /**
     * Entries are keyed by class name, so a second registration from the same class replaces the
     * first. The caller must keep its own reference to the checker, or it may be collected and
     * check() then returns false.
     */
    protected Map<String, WeakReference<Checker>> checkers = new HashMap<>();

    static {
        com.meituan.android.paladin.b.a("84d5c78f76efff04a4675206d85de38e");
    }

    public void registerChecker(Object owner, Checker fetcher) {
        checkers.put(owner.getClass().getName(), new WeakReference<>(fetcher));
    }

    public void setOwner(Object owner) {
        if (owner != null) {
            lastClassName = owner.getClass().getName();
        }
    }

    public boolean check() {
        if (TextUtils.isEmpty(lastClassName) || !checkers.containsKey(lastClassName)) {
            return false;
        }

        WeakReference<Checker> checkerRef = checkers.get(lastClassName);

        if (checkerRef == null) {
            return false;
        }

        Checker checker = checkerRef.get();

        if (checker == null) {
            return false;
        }

        return checker.test();
    }

    public interface Checker {
        /**
         * @return 判断条件是否满足
         */
        boolean test();
    }
}
