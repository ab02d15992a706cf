/*
 * Process-wide registry that maps each Activity to its ActivityToExposeEntities holder and reaches
 * single entities by Activity and id. Lookups scan the set with isTargetExposeEntity and add a new
 * holder when none matches, so most getters register as a side effect. Re-show requests are posted
 * to a Handler with a 300 ms delay and recheck that the Activity is alive when they run.
 * clearInvalidEntities prunes holders whose Activity is gone or finishing; no other method here
 * removes them.
 */
package com.dianping.judas.expose;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.dianping.judas.util.JudasLogger;
import com.meituan.android.paladin.b;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ExposedViewManager {

    private static ExposedViewManager sInstance;
    /**
     * Created with the Looper of the thread that first calls getInstance, so the delayed Runnables
     * run on that thread.
     */
    private Handler mHandler = new Handler();
    private Set<ActivityToExposeEntities> exposedEntitiesSet = new HashSet<>();

    static {
        b.a("758cebeb5f65ed80258cb678fe3d4bd2");
    }

    /**
     * Lazily creates the single shared instance on first use.
     */
    public static ExposedViewManager getInstance() {
        if (sInstance == null) {
            synchronized (ExposedViewManager.class) {
                if (sInstance == null) {
                    sInstance = new ExposedViewManager();
                }
            }
        }

        return sInstance;
    }

    private ExposedViewManager() {

    }

    /**
     * Read-only lookup: returns null, creating nothing, when no holder matches the Activity.
     */
    public Set<ExposeEntity> getExposedEntities(Activity activity) {
        Set<ExposeEntity> exposeEntities = null;
        for (ActivityToExposeEntities element : exposedEntitiesSet) {
            if (element.isTargetExposeEntity(activity)) {
                exposeEntities = element.getExposeEntities();
                break;
            }
        }
        return exposeEntities;
    }

    /**
     * Find-or-create: when no holder matches, a new one is built for the Activity and added to the
     * registry.
     */
    public ActivityToExposeEntities getActivityToExposeEntities(Activity activity) {
        ActivityToExposeEntities activityToExposeEntities = null;
        for (ActivityToExposeEntities element : exposedEntitiesSet) {
            if (element.isTargetExposeEntity(activity)) {
                activityToExposeEntities = element;
                break;
            }
        }
        if (activityToExposeEntities == null) {
            activityToExposeEntities = new ActivityToExposeEntities(activity);
            exposedEntitiesSet.add(activityToExposeEntities);
        }
        return activityToExposeEntities;
    }

    /**
     * Resolves the holder first, creating it if needed, then finds or creates the entity whose id
     * matches by TextUtils.equals.
     */
    public ExposeEntity getExposeEntity(Activity activity, String entityId) {
        ActivityToExposeEntities activityToExposeEntities = getActivityToExposeEntities(activity);
        Set<ExposeEntity> exposeEntities = activityToExposeEntities.getExposeEntities();
        if (exposeEntities == null) {
            exposeEntities = addNewActivityToExposeEntities(activity);
            ExposeEntity entity = new ExposeEntity(activityToExposeEntities);
            entity.setEntityId(entityId);
            exposeEntities.add(entity);
            return entity;
        }
        ExposeEntity entity = null;
        for (ExposeEntity element : exposeEntities) {
            if (TextUtils.equals(entityId, element.getEntityId())) {
                entity = element;
                break;
            }
        }
        if (entity == null) {
            entity = new ExposeEntity(activityToExposeEntities);
            entity.setEntityId(entityId);
            exposeEntities.add(entity);
        }
        return entity;
    }

    /**
     * Builds and registers a fresh holder without checking for an existing one, and returns that
     * holder's entity set.
     */
    public Set<ExposeEntity> addNewActivityToExposeEntities(Activity activity) {
        ActivityToExposeEntities activityToExposeEntities = new ActivityToExposeEntities(activity);
        exposedEntitiesSet.add(activityToExposeEntities);
        return activityToExposeEntities.getExposeEntities();
    }

    public void reShowExposeViewsForActivity(final Activity activity) {
        postDelayedMessage(new Runnable() {

            @Override
            public void run() {
                // Checked when the Runnable fires 300 ms later, since the Activity may have
                // finished in the meantime.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                Set<ExposeEntity> exposeEntities = ExposedViewManager.this.getExposedEntities(activity);
                // No holder means nothing was ever registered for this Activity, so there is
                // nothing to re-show.
                if (exposeEntities == null) {
                    return;
                }
                for (ExposeEntity exposeEntity : exposeEntities) {
                    exposeEntity.reShowExposedView();
                }
            }

        }, 300);
    }

    public void reExposeEntity(final Activity activity, final String entityId) {
        postDelayedMessage(new Runnable() {

            @Override
            public void run() {
                if (activity == null || activity.isFinishing() || TextUtils.isEmpty(entityId)) {
                    return;
                }
                // Unlike the Activity-wide re-show, this creates the entity if the id is new, then
                // re-shows it.
                ExposeEntity exposeEntity = ExposedViewManager.this.getExposeEntity(activity, entityId);
                exposeEntity.reShowExposedView();
            }

        }, 300);
    }

    /**
     * Runs at once rather than through the Handler, unlike the two re-show methods.
     */
    public void resetNovaListViewExposeEntity(Activity activity, String entityId) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(entityId)) {
            return;
        }
        ExposeEntity exposeEntity = ExposedViewManager.this.getExposeEntity(activity, entityId);
        exposeEntity.resetExposeEntity();
    }

    public void shouldExpose(Activity activity, String entityId, boolean expose) {
        // No null, finishing or empty-id checks here: an unknown Activity or id gets a new holder
        // or entity, and the flag is stored on it.
        ExposeEntity exposeEntity = ExposedViewManager.this.getExposeEntity(activity, entityId);
        exposeEntity.setExpose(expose);
    }

    public void clearInvalidEntities() {
        if (!exposedEntitiesSet.isEmpty()) {
            Iterator<ActivityToExposeEntities> it = exposedEntitiesSet.iterator();
            while (it.hasNext()) {
                ActivityToExposeEntities activityEntity = it.next();
                // getActivity returns null after the weak reference clears; removal goes through
                // the iterator so the loop can keep going over the set.
                if (activityEntity.getActivity() == null || activityEntity.getActivity().isFinishing()) {
                    it.remove();
                }
            }
        }
        JudasLogger.debug("ExposeManager entity size: " + exposedEntitiesSet.size());
    }

    public void postDelayedMessage(Runnable runnable, long delayMillis) {
        if (mHandler != null) {
            mHandler.postDelayed(runnable, delayMillis);
        }
    }

}
