/*
 * Base manager for a plugin identified by an int id and bound to a LoginManager. It holds a list
 * of candidates of type T that addCandidate fills without duplicates.
 */
package com.sankuai.xm.login.plugins;

import com.sankuai.xm.login.manager.BaseManager;
import com.sankuai.xm.login.manager.LoginManager;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPlugin<T> extends BaseManager
{

    protected int id;
    protected LoginManager manager;
    protected List<T> candidates;

    public AbstractPlugin(int id, LoginManager manager)
    {
        this.id = id;
        this.manager = manager;
        candidates = new ArrayList<T>();
    }

    /**
     * Duplicates are detected with equals through contains; locking on the list itself makes the
     * check-and-add atomic against other code holding that monitor.
     */
    public void addCandidate(T c)
    {
        synchronized (candidates)
        {
            if (!candidates.contains(c))
            {
                candidates.add(c);
            }

        }

    }


}
