/*
 * Holds one UserMessageDao built from a per-session copy of the master's config, and registers it
 * so the session's entity-class based calls reach it for UserMessage.
 */
package com.welvivik.driverapp.dao.db;

import com.welvivik.driverapp.dao.beans.UserMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The app's greenDAO session: one DAO per table (only USER_MESSAGE).
 */
public class DaoSession extends AbstractDaoSession {
    private final DaoConfig userMessageDaoConfig;
    private final UserMessageDao userMessageDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The clone gives this session its own identity scope instead of sharing one with every
        // session of the same master.
        userMessageDaoConfig = daoConfigMap.get(UserMessageDao.class).clone();
        userMessageDaoConfig.initIdentityScope(type);
        userMessageDao = new UserMessageDao(userMessageDaoConfig, this);
        // Registration lets the session's generic insert and load calls route UserMessage entities
        // to this DAO.
        registerDao(UserMessage.class, userMessageDao);
    }

    public UserMessageDao getUserMessageDao() {
        return userMessageDao;
    }
}
