package com.welvivik.driverapp.modules.home.entity;

import com.welvivik.foundation.eventbus.EventBusEvent;

/**
 * Posted (sticky) by MainActivity after JIFEN_QUERYSCORE: the pending point tasks and the points
 * total, shown on the Mine tab.
 */
public class QueryTaskNumAndScoreTotalEvent extends EventBusEvent {
    private int taskNum;
    private int scoreTotal;

    public QueryTaskNumAndScoreTotalEvent(int taskNum, int scoreTotal) {
        this.taskNum = taskNum;
        this.scoreTotal = scoreTotal;
    }

    public int getTaskNum() {
        return taskNum;
    }

    public int getScoreTotal() {
        return scoreTotal;
    }
}
