/*
 * Serializable plain data holder for one care record: who, when, how and what content, plus
 * optional voice data, class title and paper, and a local read flag.
 */
package com.lorletor.user.model;

import java.io.Serializable;
import java.util.List;

public class Care implements Serializable{

	public String careId;
	public String functionTypeCode;
	public String careToId;
	public String careTime;
	public String careWay;
	public String careCon;
	public String remarks;
	public String userId;
	public String careConType;
	/**
	 * careImg and careImgDesc are separate lists, and nothing here keeps their lengths equal.
	 */
	public List<String> careImg;
	public List<String> careImgDesc;
	
	public String imgUrl;
	public String functionTypeId;
	public String classId;//分类id
	public String createTimeView;
	public String carerName;//创建人
	public String orgGroupCode;//该批随访计划的创建单位下某一组之code（随访计划）
	public String staffUserId;//随访执行人id（随访计划）
	public String carerTypeName;
	public String imMsgId;

	public String voice;
	public String voiceLength;
	
	public String classTitle;
	public String classPaper;
	public String status;//随访记录的状态
	
	public boolean isRead = false;
}
