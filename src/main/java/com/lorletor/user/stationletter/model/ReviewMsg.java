/*
 * A review message with title, text, type, review time, and the names in `indecesNames` as plain
 * strings.
 */
package com.lorletor.user.stationletter.model;

import java.io.Serializable;
import java.util.List;

public class ReviewMsg implements Serializable {

    public String msgTitle;
    public String msg;
    public String type;
    public String reviewTime;

    public List<String> indecesNames;
}
