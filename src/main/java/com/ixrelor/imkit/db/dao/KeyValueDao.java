/*
 * Stores string settings in the LitePal KeyValue table, each row scoped by key and the current
 * user's uid, so different logged-in users keep separate values under the same key. The typed put
 * overloads turn values into text with String.valueOf, and the typed find methods parse them back.
 * Those find methods return null when the key is missing or the text does not parse. put and find
 * are synchronized on the shared instance, which reset drops.
 */
package com.ixrelor.imkit.db.dao;

import com.ixrelor.imkit.entity.KeyValue;
import com.ixrelor.imkit.util.IMUtil;

import java.util.List;

import org.litepal.crud.DataSupport;

public class KeyValueDao extends BaseDao{

	private static KeyValueDao instance = null;
	
	private KeyValueDao(){
		
	}
	
	public static KeyValueDao getInstance(){
		if(null == instance){
			instance = new KeyValueDao();
		}
		return instance;
	}
	
	/**
	 * An existing row for this key and the current uid is overwritten with this object's fields
	 * through updateAll. Otherwise the object is inserted with whatever userName it already
	 * carries.
	 */
	public synchronized void put(KeyValue keyvalue){
		List<KeyValue> values = DataSupport.where("key = ? and userName = ?", keyvalue.getKey(), IMUtil.getInstance().getUid()).find(KeyValue.class);
		if(null != values && values.size() > 0){
			keyvalue.updateAll("key = ? and userName = ?", keyvalue.getKey(), IMUtil.getInstance().getUid());
		}else{
			keyvalue.save();
		}
	}
	
	/**
	 * Same upsert, but the row is built here with the current uid, so an inserted row always
	 * matches the query used by find.
	 */
	public synchronized void put(String key,String val){
		List<KeyValue> values = DataSupport.where("key = ? and userName = ?", key, IMUtil.getInstance().getUid()).find(KeyValue.class);
		KeyValue keyvalue = new KeyValue();
		keyvalue.setKey(key);
		keyvalue.setValue(val);
		keyvalue.setUserName(IMUtil.getInstance().getUid());
		if(null != values && values.size() > 0){
			keyvalue.updateAll("key = ? and userName = ?", key, IMUtil.getInstance().getUid());
		}else{
			keyvalue.save();
		}
	}
	
	/**
	 * If several rows match, the value of the first one returned is used.
	 */
	public synchronized String find(String key){
		List<KeyValue> values = DataSupport.where("key = ? and userName = ?",key, IMUtil.getInstance().getUid()).find(KeyValue.class);
		if(null != values && values.size() > 0){
			return values.get(0).getValue();
		}
		return null;
	}
	
	/**
	 * Not synchronized, and removes only the first matching row.
	 */
	public void delete(String key){
		List<KeyValue> values = DataSupport.where("key = ? and userName = ?",key, IMUtil.getInstance().getUid()).find(KeyValue.class);
		if(null != values && values.size() > 0) values.get(0).delete();
	}
	
	public Integer findInt(String key){
		Integer result = null;
		String val = find(key);
		if(null == val) return result;
		try{
			// Example: a stored "42" gives 42, while "4.2" throws NumberFormatException, which is
			// printed and yields null.
			result = Integer.parseInt(val);
		}catch(Exception exception){
			exception.printStackTrace();
		}
		return result;
	}
	
	public Float findFloat(String key){
		Float result = null;
		String val = find(key);
		if(null == val) return result;
		try{
			result = Float.parseFloat(val);
		}catch(Exception exception){
			exception.printStackTrace();
		}
		return result;
	}
	
	public Double findDouble(String key){
		Double result = null;
		String val = find(key);
		if(null == val) return result;
		try{
			result = Double.parseDouble(val);
		}catch(Exception exception){
			exception.printStackTrace();
		}
		return result;
	}
	
	public Long findLong(String key){
		Long result = null;
		String val = find(key);
		if(null == val) return result;
		try{
			result = Long.parseLong(val);
		}catch(Exception exception){
			exception.printStackTrace();
		}
		return result;
	}
	
	public Short findShort(String key){
		Short result = null;
		String val = find(key);
		if(null == val) return result;
		try{
			result = Short.parseShort(val);
		}catch(Exception exception){
			exception.printStackTrace();
		}
		return result;
	}
	
	public Character findChar(String key){
		String val = find(key);
		// Only a one-character value counts; "ab" or an empty string gives null.
		if(null == val || val.length() != 1) return null;
		return val.charAt(0);
	}
	
	public Boolean findBoolean(String key){
		Boolean result = null;
		String val = find(key);
		if(null == val) return result;
		try{
			// parseBoolean never throws: "TRUE" gives true, and any other text, such as "yes",
			// gives false.
			result = Boolean.parseBoolean(val);
		}catch(Exception exception){
			exception.printStackTrace();
		}
		return result;
	}
	
	public String findString(String key){
		return find(key);
	}
	
	public String findValue(String key){
		return find(key);
	}
	
	/**
	 * Example: put("n", 7) stores "7", which findInt reads back as 7.
	 */
	public void put(String key, int value){
		put(key, String.valueOf(value));
	}
	
	public void put(String key, double value){
		put(key, String.valueOf(value));
	}
	
	public void put(String key, float value){
		put(key, String.valueOf(value));
	}
	
	public void put(String key, char value){
		put(key, String.valueOf(value));
	}
	
	public void put(String key, boolean value){
		put(key, String.valueOf(value));
	}
	
	public void put(String key, short value){
		put(key, String.valueOf(value));
	}
	
	public void put(String key, long value){
		put(key, String.valueOf(value));
	}

	@Override
	public void doOnStart() {}

	@Override
	public void reset() {
		instance = null;
	}
}
