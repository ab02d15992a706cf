/*
 * Groups the exposure-tracking entities that belong to one Activity, holding that Activity only
 * weakly. Entities are looked up by string id and created on first use, so the add and
 * immediate-show calls register an id as a side effect, while showExposedView acts only on ids
 * already present. Page naming comes from a GAActivityInfo: the Activity itself when it implements
 * that interface, otherwise a GAActivityInfoImpl wrapping it. Equality and hashing follow the
 * referenced Activity, so the manager's set can match a holder to a live Activity.
 */
package com.dianping.judas.expose;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.dianping.judas.GAActivityInfoImpl;
import com.dianping.judas.interfaces.GAActivityInfo;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class ActivityToExposeEntities {

    /**
     * Lookups scan this set by entity id with TextUtils.equals rather than relying on set
     * membership.
     */
    private Set<ExposeEntity> exposeEntities = new HashSet<>();
    /**
     * Weak, so get() can return null once the Activity is collected; getActivity and
     * isTargetExposeEntity both allow for that.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Stays null after the no-argument constructor, or after a null or finishing Activity, until
     * setActivity runs; getPageName and getEntityIdByView dereference it.
     */
    private GAActivityInfo gaActivityInfo;

    static {
        b.a("781eadae476919af2e817db149a3d8eb");
    }

    public void setActivity(Activity activity) {
        // The reference is set at most once, so a later call with another Activity keeps the first
        // one.
        if (activityRef == null && activity != null && !activity.isFinishing()) {
            activityRef = new WeakReference<Activity>(activity);
        }
        // Unlike the reference, the info object is replaced on every call, even for a null or
        // finishing Activity.
        if (activity instanceof GAActivityInfo) {
            gaActivityInfo = (GAActivityInfo) activity;
        } else {
            gaActivityInfo = new GAActivityInfoImpl(activity);
        }
    }

    public ActivityToExposeEntities() {

    }

    public ActivityToExposeEntities(Activity activity) {
        // A null or finishing Activity leaves both fields null, so isTargetExposeEntity never
        // matches this holder.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activityRef = new WeakReference<Activity>(activity);
        if (activity instanceof GAActivityInfo) {
            gaActivityInfo = (GAActivityInfo) activity;
        } else {
            gaActivityInfo = new GAActivityInfoImpl(activity);
        }
    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public GAActivityInfo getGaActivityInfo() {
        return gaActivityInfo;
    }

    public boolean isTargetExposeEntity(Activity activity) {
        // Compares by instance identity, and is false once the weak reference has been cleared.
        return activityRef != null && activityRef.get() != null && activity != null && (activityRef.get() == activity);
    }

    public String getPageName() {
        return gaActivityInfo.getPageName();
    }

    public Set<ExposeEntity> getExposeEntities() {
        return exposeEntities;
    }

    /**
     * Find-or-create: a missing id gets a new entity bound to this holder and added to the set
     * before it is returned.
     */
    private ExposeEntity getExposeEntity(String entityId) {
        ExposeEntity exposeEntity = null;
        for (ExposeEntity element : exposeEntities) {
            if (TextUtils.equals(element.getEntityId(), entityId)) {
                exposeEntity = element;
                break;
            }
        }
        if (exposeEntity == null) {
            exposeEntity = new ExposeEntity(this);
            exposeEntity.setEntityId(entityId);
            exposeEntities.add(exposeEntity);
        }
        return exposeEntity;
    }

    public void addGAView(String entityId, View view, int position) {
        // An empty or null id is ignored instead of creating an entity.
        if (TextUtils.isEmpty(entityId)) {
            return;
        }
        getExposeEntity(entityId).addExposedView(view, position);
    }

    public void addGAView(String entityId, View view) {
        if (TextUtils.isEmpty(entityId)) {
            return;
        }
        getExposeEntity(entityId).addExposedView(view);
    }

    public void showExposedViewImmediately(String entityId, View view, int index, int firstVisible, int lastVisible) {
        if (TextUtils.isEmpty(entityId)) {
            return;
        }
        ExposeEntity entity = getExposeEntity(entityId);
        entity.showExposedViewImmediately(view, index, firstVisible, lastVisible);
    }

    public void showExposedViewImmediately(String entityId, View view) {
        // Passes Integer.MAX_VALUE for index, firstVisible and lastVisible straight through to
        // ExposeEntity.
        showExposedViewImmediately(entityId, view, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Unlike the add and immediate-show calls, this never creates an entity: an unregistered id
     * does nothing.
     */
    public void showExposedView(String entityId, int firstVisible, int lastVisible) {
        if (TextUtils.isEmpty(entityId)) {
            return;
        }
        ExposeEntity entity = null;
        for (ExposeEntity element : exposeEntities) {
            if (TextUtils.equals(element.getEntityId(), entityId)) {
                entity = element;
                break;
            }
        }
        if (entity != null) {
            entity.showExposedView(firstVisible, lastVisible);
        }
    }

    public String getEntityIdByView(View view) {
        int resID = view.getId();
        final String resourceName = view.getResources().getResourceName(resID);
        // For a resource name such as pkg:id/title on page home, viewName is title and the result
        // is _home_title.
        final String viewName = resourceName.substring(resourceName.lastIndexOf("/") + 1);
        final String pageName = gaActivityInfo.getPageName();
        return "_" + pageName + "_" + viewName;
    }

    @Override
    public int hashCode() {
        // Hashes as the Activity while it is reachable, otherwise falls back to identity hashing.
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get().hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ActivityToExposeEntities)) {
            return false;
        }
        ActivityToExposeEntities activityToExposeEntities = (ActivityToExposeEntities) o;
        // The same reference object, including both null, counts as equal.
        if (activityToExposeEntities.activityRef == activityRef) {
            return true;
        }
        if (activityToExposeEntities.activityRef == null || activityRef == null) {
            return false;
        }
        // Otherwise equal only when both still refer to the very same live Activity instance.
        return activityToExposeEntities.activityRef.get() != null && activityRef.get() != null && activityToExposeEntities.activityRef.get() == activityRef.get();
    }
}
