/*
 * A single station letter message with its source, type, recipient user, creation time in number
 * and text form, and a `doThing` field. It is Serializable, so it can be nested as
 * `LetterType.lastMsg`.
 */
package com.lorletor.user.stationletter.model;

import java.io.Serializable;

public class LetterMsg implements Serializable {

    public String msgId;
    public String msgContent;
    public String sourceTable;

    public String sourceId;
    public String msgType;
    public int userId;
    public String userName; // 用户姓名

    public long createTimestamp;
    public String createTime;

    public long timeStamp;

    public String typeCode;

    public String doThing;
}
