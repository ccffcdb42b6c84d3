/*
 * Serializable record for one ward-round entry, with public string fields read and filled directly
 * rather than through accessors.
 */
package com.lorletor.user.rounds.bean;

import java.io.Serializable;

public class RoundsBean implements Serializable {
	public String itemId;           // -----项目ID-----
	public String itemName;         // --项目名称--
	public String status;           // --操作状态--
	public String itemType;         // --操作项目类型--
	public String staffName;        // --查房人-----
	public String orgName;          // --病房----
	public String depName;          // --科室-----
	public String time;             // ---- 查房时间-------
}
