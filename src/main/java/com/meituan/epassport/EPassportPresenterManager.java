/*
 * Keeps live presenters in a SparseArray keyed by their hashCode, inside one lazily created shared
 * instance.
 */
package com.meituan.epassport;

import android.util.SparseArray;

import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.ui.IBasePresenter;

final class EPassportPresenterManager {
    private SparseArray<IBasePresenter> presenterMap = new SparseArray<>();

    private static EPassportPresenterManager instance;

    static {
        b.a("09f0ab8d3136fa17987035ab82a17791");
    }

    public static EPassportPresenterManager getInstance() {
        if (instance == null) {
            synchronized (EPassportPresenterManager.class) {
                if (instance == null) {
                    instance = new EPassportPresenterManager();
                }
            }
        }
        return instance;
    }

    public <T extends IBasePresenter> void registerPresenter(T presenter) {
        // When a presenter with the same hashCode is already stored, the old one is destroyed
        // before it is replaced, so at most one presenter per hash stays alive.
        IBasePresenter previous = presenterMap.get(presenter.hashCode());
        if (previous != null) {
            previous.onDestroy();
        }
        presenterMap.put(presenter.hashCode(), presenter);
    }

    public void unregisterPresenter(int hashCode) {
        IBasePresenter presenter = presenterMap.get(hashCode);
        if (presenter != null) {
            presenter.onDestroy();
        }
        // onDestroy runs before the entry is dropped, and the removal happens even when nothing
        // was stored.
        presenterMap.remove(hashCode);
    }
}
