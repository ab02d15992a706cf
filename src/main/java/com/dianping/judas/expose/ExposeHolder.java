/*
 * Groups exposure entities by view id for a single activity, which it holds only weakly. Each
 * expose method ignores an empty view id, otherwise finds or creates the entity for that id and
 * hands it the view. setEntityParams only updates an entity that already exists. Equality and hash
 * follow the referenced activity, so in a HashSet two holders for the same live activity count as
 * one.
 */
package com.dianping.judas.expose;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.dianping.judas.GAPageInfo;
import com.dianping.judas.interfaces.GAPageProvider;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ExposeHolder {
    private WeakReference<Activity> activityRef;
    private GAPageProvider provider;
    private Set<ExposeEntity> entities = new HashSet<>();

    static {
        com.meituan.android.paladin.b.a("781eadae476919af2e817db149a3d8eb");
    }

    public ExposeHolder() {
    }

    /**
     * A null or finishing activity leaves activityRef and provider null, so getActivity returns
     * null and matchesActivity is always false for that holder. The provider is the activity
     * itself when it implements GAPageProvider, otherwise a GAPageInfo built from it.
     */
    public ExposeHolder(final Activity _activity) {
        if (_activity != null && !_activity.isFinishing()) {
            activityRef = new WeakReference<>(_activity);
            if (_activity instanceof GAPageProvider) {
                provider = (GAPageProvider) _activity;
            } else {
                provider = new GAPageInfo(_activity);
            }
        }
    }

    public Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;

    }

    public GAPageProvider getProvider() {
        return provider;
    }

    /**
     * Compares by identity, and returns false once the held activity has been garbage collected,
     * even if the argument is null too.
     */
    public boolean matchesActivity(Activity activity) {
        if (activityRef == null || activityRef.get() == null) {
            return false;
        }
        return (activity != null && activityRef.get() == activity);
    }

    public Set<ExposeEntity> getEntities() {
        return entities;
    }

    /**
     * Linear scan: entity is reset to null after each mismatch, so only a matching entity survives
     * the loop. A new entity is bound to this holder and added to the set, so a later call with
     * the same id returns it.
     */
    private ExposeEntity getOrCreateEntity(String viewId) {
        ExposeEntity entity = null;
        Iterator it = entities.iterator();

        while (it.hasNext()) {
            entity = (ExposeEntity) it.next();
            if (TextUtils.equals(entity.getViewId(), viewId)) {
                break;
            } else {
                entity = null;
            }
        }

        if (entity == null) {
            entity = new ExposeEntity(this);
            entity.setViewId(viewId);
            entities.add(entity);
        }

        return entity;
    }

    public void exposeViewAt(String viewId, View view, int area) {
        if (TextUtils.isEmpty(viewId)) {
            return;
        }

        ExposeEntity entity = getOrCreateEntity(viewId);
        entity.addView(view, area);
    }

    public void exposeView(String viewId, View view) {
        if (TextUtils.isEmpty(viewId)) {
            return;
        }

        ExposeEntity entity = getOrCreateEntity(viewId);
        entity.addView(view);
    }

    /**
     * Callers of this and the two methods above must pass a non-empty id; an empty or null id is
     * dropped silently and no entity is created.
     */
    public void exposeViewWithin(String viewId, View view, int ratio, int delay, int area) {
        if (TextUtils.isEmpty(viewId)) {
            return;
        }

        ExposeEntity entity = getOrCreateEntity(viewId);
        entity.addView(view, ratio, delay, area);
    }

    /**
     * Passes Integer.MAX_VALUE for ratio, delay and area alike.
     */
    public void exposeViewDefault(String viewId, View view) {
        exposeViewWithin(viewId, view, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Unlike the expose methods, this never creates an entity, so an id that has not been exposed
     * yet is ignored.
     */
    public void setEntityParams(String viewId, int ratio, int delay) {
        if (TextUtils.isEmpty(viewId)) {
            return;
        }

        ExposeEntity entity = null;
        Iterator it = entities.iterator();
        while (it.hasNext()) {
            entity = (ExposeEntity) it.next();
            if (TextUtils.equals(entity.getViewId(), viewId)) {
                break;
            }
            entity = null;
        }
        if (entity != null) {
            entity.setParams(ratio, delay);
        }
    }

    // Identity follows the held activity, so one holder exists per activity
    @Override
    public int hashCode() {
        // Once the activity has been collected, the object's identity hash is used instead.
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get().hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // The same WeakReference object, or both null, counts as equal. Otherwise both must still
        // point to the same live activity; two holders built from one activity hold different
        // WeakReference objects but are equal because get() returns the same instance.
        if (!(o instanceof ExposeHolder)) {
            return false;
        }
        ExposeHolder eu = (ExposeHolder) o;
        if (eu.activityRef == activityRef) {
            return true;
        } else {
            return eu.activityRef != null && activityRef != null
                    && eu.activityRef.get()!=null && activityRef.get()!=null && eu.activityRef.get() == activityRef.get();
        }
    }
}
