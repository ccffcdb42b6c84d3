/*
 * Serializable record of one user service, with its begin and cancel times as longs, a status
 * code, a team id and name, and a group id.
 */
package com.lorletor.user.mine.bean;

import java.io.Serializable;

public class AdRecord  implements Serializable {

    public int userServiceId;
    public long beginTime;
  public long cancelTime;
  public int status;
  public int teamId;
    public String teamName;
    public String imGroupId;

}
