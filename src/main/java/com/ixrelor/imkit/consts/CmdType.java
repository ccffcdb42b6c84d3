/*
 * Enumerates command kinds, each with a wire name returned by getName. getCMD maps a received
 * string back to its constant by exact, case-sensitive comparison. It returns null for null input
 * or an unknown name.
 */
package com.ixrelor.imkit.consts;

public enum CmdType {

    OPEN {
        @Override
        public String getName() {
            return "Open";
        }
    },

    READ {
        @Override
        public String getName() {
            return "Read";
        }
    },

    MARK {
        @Override
        public String getName() {
            return "Mark";
        }
    },

    CANCEL_MARK {
        @Override
        public String getName() {
            return "CancelMark";
        }
    },

    REMOVE {
        @Override
        public String getName() {
            return "Remove";
        }
    },

    /**
     * The constant keeps this spelling, but its wire name is "Relation".
     */
    RElATION {
        @Override
        public String getName() {
            return "Relation";
        }
    },

    Modified {
        @Override
        public String getName() {
            return "Modified";
        }
    },

    MultiOpen {
        @Override
        public String getName() {
            return "MultiOpen";
        }
    };

    public abstract String getName();


    /**
     * Example: "CancelMark" gives CANCEL_MARK, while "cancelmark" or "Relation " give null. A new
     * constant needs its own branch here, because lookup does not iterate values().
     */
    public static CmdType getCMD(String cmd) {
        CmdType type = null;
        if (null != cmd) {
            if (cmd.equals(CmdType.OPEN.getName())) {
                type = CmdType.OPEN;
            } else if (cmd.equals(CmdType.READ.getName())) {
                type = CmdType.READ;
            } else if (cmd.equals(CmdType.MARK.getName())) {
                type = CmdType.MARK;
            } else if (cmd.equals(CmdType.CANCEL_MARK.getName())) {
                type = CmdType.CANCEL_MARK;
            } else if (cmd.equals(CmdType.REMOVE.getName())) {
                type = CmdType.REMOVE;
            } else if (cmd.equals(CmdType.RElATION.getName())) {
                type = CmdType.RElATION;
            } else if (cmd.equals(CmdType.Modified.getName())) {
                type = CmdType.Modified;
            } else if (cmd.equals(CmdType.MultiOpen.getName())) {
                type = CmdType.MultiOpen;
            }
        }
        return type;
    }
}
