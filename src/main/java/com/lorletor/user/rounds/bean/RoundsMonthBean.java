package com.lorletor.user.rounds.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description : 月查房对象
 */
public class RoundsMonthBean implements Serializable {

	public Boolean isShow = false;       //  是否展开该月记录列表 默认第一个为 true
	public Boolean isShowMore = false;   //  是否点击了 查看更多

	public int count = 0; //  每月查房总数
	public String month;  //  月份
	public int startRow = 0;   //  开始行数  默认为 0  用于查看更多使用
	public int rows = 15;      //  每页行数
	public ArrayList<RoundsBean> list = new ArrayList<RoundsBean>(); //  每月查房记录列表数据
}
