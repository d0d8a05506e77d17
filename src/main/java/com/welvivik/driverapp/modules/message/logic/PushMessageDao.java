package com.welvivik.driverapp.modules.message.logic;

import android.text.TextUtils;

import com.welvivik.driverapp.dao.BaseDao;
import com.welvivik.driverapp.dao.beans.UserMessage;
import com.welvivik.driverapp.dao.db.UserMessageDao;
import com.welvivik.driverapp.utils.TimeUtil;

import java.util.List;

import org.greenrobot.greendao.query.CountQuery;
import org.greenrobot.greendao.query.Query;

/**
 * 数据库操作类
 * 此类方法涉及做多个表操作时，需要加锁 synchronized，否则可能产生并发问题
 */
public class PushMessageDao extends BaseDao{

    /**
     * 添加数据 到 message表
     *
     * @param msg        内容
     * @param sessionKey 用户ID，即用户的唯一标示
     */
    public void add(UserMessage msg, String sessionKey) {
        if (TextUtils.isEmpty(sessionKey)) {
            throw new NullPointerException();
        }
        msg.setUserId(sessionKey);
        msg.setHasRead(false);

        UserMessageDao dao = getDaoSession().getUserMessageDao();
        msg.setCreatedDate(TimeUtil.now());
        dao.save(msg);
    }

    /**
     * 获取全部消息
     */
    public List<UserMessage> getAll(String sessionKey) {
        if (TextUtils.isEmpty(sessionKey)) {
            throw new NullPointerException();
        }
        UserMessageDao dao = getDaoSession().getUserMessageDao();
        Query<UserMessage> query = dao.queryBuilder().where(UserMessageDao.Properties.UserId.eq(sessionKey))
                .orderDesc(UserMessageDao.Properties.Id).build();
        return query.list();
    }

    public void removeAll() {
        UserMessageDao dao = getDaoSession().getUserMessageDao();
        dao.deleteAll();
    }

    /**
     * 设置消息为已经阅读
     */
    public void setAllRead(String sessionKey) {
        UserMessageDao dao = getDaoSession().getUserMessageDao();
        Query<UserMessage> query = dao.queryBuilder().where(UserMessageDao.Properties.UserId.eq(sessionKey))
                .orderDesc(UserMessageDao.Properties.SevTime).build();
        List<UserMessage> messageList = query.list();
        for (UserMessage msg : messageList) {
            msg.setHasRead(true);
        }
        dao.updateInTx(messageList);
    }

    /**
     * 获取未阅读的消息条数
     */
    public long getCountOfNoRead(String sessionKey) {
        UserMessageDao dao = getDaoSession().getUserMessageDao();
        CountQuery<UserMessage> countQuery = dao.queryBuilder().where(
                UserMessageDao.Properties.UserId.eq(sessionKey),
                UserMessageDao.Properties.HasRead.eq(false)).buildCount();
        return countQuery.count();
    }
}
