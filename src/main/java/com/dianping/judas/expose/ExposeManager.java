/*
 * A process-wide singleton that keeps one ExposeHolder per activity and drives exposure of their
 * entities. Lookups scan the holder set with matchesActivity, and getOrCreateHolder and getEntity
 * create holders and entities on demand. exposeActivity and exposeEntity post their work to a
 * Handler 300 ms later and check the activity again when it runs, while reportEntity runs at once.
 * cleanUpHolders is the only place holders are removed.
 */
package com.dianping.judas.expose;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.dianping.judas.util.JudasLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ExposeManager {
    private static ExposeManager instance;

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread needs a Looper and posted tasks run on it.
     */
    private Handler handler = new Handler();

    private Set<ExposeHolder> holders = new HashSet<>();

    static {
        com.meituan.android.paladin.b.a("758cebeb5f65ed80258cb678fe3d4bd2");
    }

    private ExposeManager() {
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same object.
     */
    public static ExposeManager getInstance() {
        if (instance == null) {
            synchronized (ExposeManager.class) {
                if (instance == null) {
                    instance = new ExposeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when no holder matches, which includes a null activity; unlike
     * getOrCreateHolder it never creates one.
     */
    public Set<ExposeEntity> getEntities(Activity activity) {
        for (ExposeHolder holder : holders) {
            if (holder.matchesActivity(activity)) {
                return holder.getEntities();
            }
        }
        return null;
    }


    /**
     * A null or finishing activity yields a new holder with no activity reference that never
     * matches, so each such call adds another holder until cleanUpHolders drops them.
     */
    public ExposeHolder getOrCreateHolder(Activity activity) {

        for (ExposeHolder holder : holders) {
            if (holder.matchesActivity(activity)) {
                return holder;
            }
        }

        ExposeHolder holder = new ExposeHolder(activity);
        holders.add(holder);
        return holder;
    }


    /**
     * Finds the entity for viewId in the activity's holder, or creates one bound to that holder
     * and stores it, so repeated calls with the same id return one entity.
     */
    public ExposeEntity getEntity(Activity activity, String viewId) {
        ExposeHolder holder =  getOrCreateHolder(activity);
        Set<ExposeEntity> entities = holder.getEntities();
        if (entities != null) {
            ExposeEntity entity = null;
            Iterator it = entities.iterator();
            while (it.hasNext()) {
                entity = (ExposeEntity) it.next();
                if (TextUtils.equals(viewId, entity.getViewId())) {
                    break;
                }
                entity = null;
            }

            if (entity == null) {
                entity = new ExposeEntity(holder);
                entity.setViewId(viewId);
                entities.add(entity);
            }
            return entity;
        }
        Set<ExposeEntity> hEntities = createHolderEntities(activity);
        ExposeEntity entity = new ExposeEntity(holder);
        entity.setViewId(viewId);
        hEntities.add(entity);

        return entity;
    }

    /**
     * Unlike getOrCreateHolder, this does not look for an existing holder before creating one.
     */
    public Set<ExposeEntity> createHolderEntities(Activity activity) {
        ExposeHolder holder = new ExposeHolder(activity);
        holders.add(holder);
        return holder.getEntities();
    }


    /**
     * The activity is checked when the task runs rather than when it is posted, since it may
     * finish during the 300 ms wait. Entities come from getEntities, so an activity without a
     * holder simply exposes nothing.
     */
    public void exposeActivity(final Activity activity) {
        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                Set<ExposeEntity> entities = getEntities(activity);
                if (entities != null) {
                    for (ExposeEntity entity : entities) {
                        entity.expose();
                    }
                }
            }
        }, 300L);
    }




    /**
     * Unlike exposeActivity, this creates the holder and entity through getEntity when they are
     * missing.
     */
    public void exposeEntity(final Activity activity, final String viewId) {
        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (TextUtils.isEmpty(viewId)) {
                    return;
                }
                ExposeEntity entity = getEntity(activity,viewId);
                entity.expose();
            }
        }, 300L);
    }

    public void reportEntity(Activity activity, String viewId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(viewId)) {
            return;
        }
        ExposeEntity entity = getEntity(activity,viewId);
        entity.report();
    }

    /**
     * There is no check for a null or finishing activity here, so a call can create a holder that
     * never matches any activity.
     */
    public void setEntityEnabled(Activity activity, String viewId, boolean enabled) {
        ExposeEntity entity = getEntity(activity,viewId);
        entity.setEnabled(enabled);
    }


    /**
     * Removing through Iterator.remove avoids a ConcurrentModificationException. A holder is
     * dropped when its activity has been collected, is finishing, or was never stored.
     */
    public void cleanUpHolders() {
        if (!holders.isEmpty()) {
            Iterator<ExposeHolder> t = holders.iterator();
            while (t.hasNext()) {
                ExposeHolder holder = t.next();
                if (holder.getActivity() == null || holder.getActivity().isFinishing()) {
                    t.remove();
                }
            }
        }
        JudasLogger.log("ExposeManager entity size: " + holders.size(), new Object[0]);
    }

    public void postDelayedTask(Runnable runnable, long delay) {
        if (handler != null) {
            handler.postDelayed(runnable, delay);
        }
    }

}
