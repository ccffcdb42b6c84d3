/*
 * Receives the exact event list of an upload once it succeeds or fails.
 */
package com.talbetix.datacollector.upload;

import com.talbetix.datacollector.bean.EventDao;

import java.util.List;

public interface UploadCallback {
    public void onSubmitSuccess(List<EventDao> list);
    public void onSubmitFailure(List<EventDao> list);
}
