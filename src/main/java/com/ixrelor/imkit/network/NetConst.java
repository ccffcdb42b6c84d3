package com.ixrelor.imkit.network;

public class NetConst {

    /**
     * network actions you can listen to
     */
    public static class Action {

        /**
         * Android system broadcast sent whenever network connectivity changes.
         */
        public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    }

}
