/*
 * Holds a session's draft text and a status flag, readable only through getters.
 */
package com.ixrelor.imkit.entity;

/**
 * 会话的草稿
 */
public class Drafts {

    private String drafftsContent;
    private int status;

    public String getDrafftsContent() {
        return drafftsContent;
    }

    public int getStatus() {
        return status;
    }
}
