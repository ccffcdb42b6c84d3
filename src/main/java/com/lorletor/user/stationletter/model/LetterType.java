/*
 * Summary of one message type: its code, name, switch status, message count and latest message.
 */
package com.lorletor.user.stationletter.model;

import java.io.Serializable;

public class LetterType implements Serializable {

    public String typeCode;
    public String typeName;
    public int status;
    public int typeCount;

    public LetterMsg lastMsg;
}
