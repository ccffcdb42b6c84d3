/*
 * Serializable plain data holder for one content item, with big and small image URLs, a link, play
 * time, sort rank, status and start and end times.
 */
package com.lorletor.user.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ADBean implements Serializable{
	
	public int contentId;
	public String positionCode;
	public String contentName;
	public String imgUrlBig;
	public String imgUrlSmall;
	public String linkUrl;
	public int playTime;
	public int sortRank;
	public String status;
	public String startTime;
	public String endTime;
	public int operator;
	public String opTime;
}
