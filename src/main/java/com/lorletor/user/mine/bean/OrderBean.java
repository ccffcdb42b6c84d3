/*
 * Serializable order record with every value as a string, plus helpers that cut date-time strings
 * down to their part before the first space.
 */
package com.lorletor.user.mine.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {

	 public String imgUrl;
     public String orderName;
	public String orderId;
     public String orderNum;
     public String orgName;
     public String billWayNum;
     public String beginTime;
     public String endTime;
     public String createTime;
     public String billWayName;
     public String providerName;
     public String orderMoney;
     public String orderNo;
     public String orderStatus;
     public String orderStatusName;
     public String imageUrl;

    /**
     * Joins the text before the first space of beginTime and of endTime with " ~ ". For example,
     * "A 10:00" and "B 12:00" give "A ~ B". Any exception, such as one from a null time, leaves
     * the result as "".
     */
    public String getLimit(){
        String limit="";
        try{
            limit=beginTime.split(" ")[0]+" ~ "+endTime.split(" ")[0];
        }catch(Exception ex){
        }
        return limit;
    }
    /**
     * Returns the part before the first space when the text has one. Otherwise it returns
     * createTime unchanged, including null.
     */
    public String getDate(){
        if(createTime!=null&&createTime.contains(" ")){
            return createTime.split(" ")[0];
        }
        return createTime;
    }
	
}
