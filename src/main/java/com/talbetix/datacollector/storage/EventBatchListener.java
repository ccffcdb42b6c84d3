/*
 * A callback for receiving lists of EventDao records and a final completion signal.
 */
package com.talbetix.datacollector.storage;

import com.talbetix.datacollector.bean.EventDao;

import java.util.List;

public interface EventBatchListener {
    void onBatchReady(List<EventDao> list);

    void onCompleted();
}
