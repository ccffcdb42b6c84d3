/*
 * Switch state for one message type; MailNotificationActivity sends `typeCode` and `status` (1 on,
 * 0 off) and parses server replies into it.
 */
package com.lorletor.user.stationletter.model;

import java.io.Serializable;

public class LetterMsgStatus implements Serializable {

    public String typeCode;
    public String lastTime;
    public int status;

    /**
     * A no-argument constructor so JSON parsing can create instances before it fills in the
     * fields.
     */
    public LetterMsgStatus() {
    }

    public LetterMsgStatus(String typeCode, int status) {
        this.typeCode = typeCode;
        this.status = status;
    }
}
