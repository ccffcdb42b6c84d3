package com.ixrelor.imkit.network;

/**
 *network change notify,and you can get the network status here
 */

public interface MTINetworkListner {
    /**
     * Receives true when the network is reachable after a change, false otherwise.
     */
    void onNetworkChanged(boolean isNetworkConnected);
}
