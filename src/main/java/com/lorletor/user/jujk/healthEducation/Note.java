package com.lorletor.user.jujk.healthEducation;

import java.io.Serializable;

/**
 * One health class note parsed from the "list" array. Field names must match the JSON keys, and
 * every value is kept as a String.
 */
public class Note
		
  implements Serializable{
	public String   notesId; //编号
	
	public String  notesTitle; //名称
	
	public String  notesText; //内容
	
	public String  image; //缩略图
	
	public String   notesTypeId; //所属类型
	
	public String   notesTypeName;
	
	public String   notesSrc; //荐语来源
	
	public String   notesSummary;
	
	 
	
	public String  operator; //创建人
	
	public String  operatorName; //创建人名
	
	public String  editor; //修改人
	
	public String  editorName; //修改人
	
	public String   status;
	
	 
	
	public String   viewCount; //汇总次数
	
	public String   contentTypeId;
	
	public String  publishDate; //发布日期
	
	public String   orgId; //所属组织
	
	public String   publisher; //发布人
	
	public String   publisherName; //发布人
	
	public String   isRecommend; //(0 :否  1：是)
	
	public String   notesPic; //健康课堂专用压缩图
}
