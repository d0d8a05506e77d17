package com.welvivik.driverapp.modules.message.logic;

import com.welvivik.driverapp.dao.beans.UserMessage;
import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.message.event.UserMessageChangedEvent;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;

import java.util.List;

/**
 * 用户信息，消息操作管理
 */

public class PushMessageManager {
    private static final String TAG = "PushMessageManager";

    /**
     * 获取所有消息
     */
    public static List<UserMessage> getAll() {
        LogUtil.d(TAG, "getAll");
        if (MyAppliation.getApplication().getUserInfo() == null) {
            return null;
        }
        String sessionKey = MyAppliation.getApplication().getUserInfo().getUserId();
        PushMessageDao dao = new PushMessageDao();
        return dao.getAll(sessionKey);
    }

    public static void add(UserMessage msg) {
        LogUtil.d(TAG, "add");
        if (MyAppliation.getApplication().getUserInfo() == null) {
            return;
        }
        String sessionKey = MyAppliation.getApplication().getUserInfo().getUserId();
        PushMessageDao dao = new PushMessageDao();
        dao.add(msg, sessionKey);
        EventBusManager.post(new UserMessageChangedEvent(getBadgeNum()));
    }



    public static long getBadgeNum() {
        LogUtil.d(TAG, "getBadgeNum");
        if (MyAppliation.getApplication().getUserInfo() == null) {
            return 0;
        }
        String sessionKey = MyAppliation.getApplication().getUserInfo().getUserId();
        PushMessageDao dao = new PushMessageDao();
        return dao.getCountOfNoRead(sessionKey);
    }

    /**
     * 清除消息数量角标
     *
     * @return true 清除，false：之前为0，无需再清除
     */
    public static boolean clearBadge() {
        LogUtil.d(TAG, "clearBadge");
        if (MyAppliation.getApplication().getUserInfo() == null) {
            return false;
        }
        String sessionKey = MyAppliation.getApplication().getUserInfo().getUserId();
        PushMessageDao dao = new PushMessageDao();
        if (dao.getCountOfNoRead(sessionKey) != 0) {
            dao.setAllRead(sessionKey);
            EventBusManager.post(new UserMessageChangedEvent(getBadgeNum()));
            return true;
        } else {
            return false;
        }

    }

}
