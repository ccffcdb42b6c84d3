package com.ixrelor.imkit.db.dao;

/**
 * 
 * <pre>
 * 抽象类
 * 所有Dao类都需要继承此类
 * <pre>
 *
 */
public abstract class BaseDao {
	/**
	 * 监听IM启动事件
	 */
	public abstract void doOnStart();
	
	/**
	 * 监听IM重置事件
	 */
	public abstract void reset();
}
