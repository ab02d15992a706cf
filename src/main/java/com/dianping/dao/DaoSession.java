/*
 * Builds a greenDAO session over one database. The constructor clones the shared AMContactCacheDao
 * config, gives the clone an identity scope of the requested type, creates the DAO on that clone
 * and registers it for AMContactCache. clear() empties only this session's cloned scope.
 */
package com.dianping.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig aMContactCacheDaoConfig;

    private final AMContactCacheDao aMContactCacheDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map; a missing map entry throws NullPointerException here.
        aMContactCacheDaoConfig = daoConfigMap.get(AMContactCacheDao.class).clone();
        aMContactCacheDaoConfig.initIdentityScope(type);

        aMContactCacheDao = new AMContactCacheDao(aMContactCacheDaoConfig, this);

        registerDao(AMContactCache.class, aMContactCacheDao);
    }
    
    public void clear() {
        aMContactCacheDaoConfig.getIdentityScope().clear();
    }

    public AMContactCacheDao getAMContactCacheDao() {
        return aMContactCacheDao;
    }

}
