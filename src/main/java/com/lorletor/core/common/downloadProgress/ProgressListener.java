/*
 * Receives the cumulative bytes transferred, the total length and whether the transfer has ended.
 */
package com.lorletor.core.common.downloadProgress;

public interface ProgressListener {

    void update(long currentBytes, long contentLength, boolean done);
}
