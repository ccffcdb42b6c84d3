/*
 * Splits a byte record into StoredDataInfoDetail entries after a four-byte header. The entries are
 * kept in infoList and their count in dataTypeNum.
 */
package com.melsavia.android_melsavia_ble.model;

import com.melsavia.android_melsavia_ble.util.ByteConverter;

import java.util.ArrayList;
import java.util.Arrays;

public class StoredDataInfoTotal extends BaseModel {

	/**
	 * Raw ArrayList; parse only ever adds StoredDataInfoDetail objects to it.
	 */
	private ArrayList infoList = new ArrayList();

	private int dataTypeNum;

	public ArrayList getInfoList() {
		return infoList;
	}

	public void setInfoList(ArrayList infoList) {
		this.infoList = infoList;
	}

	

	/**
	 * Returns null for records under 4 bytes. Otherwise it reads (length-4)/7 records: 18 bytes
	 * gives 2, at bytes 4-10 and 11-17, and a partial tail is dropped. infoList is cleared first,
	 * so a repeat call replaces the entries rather than adding to them.
	 */
	public StoredDataInfoTotal parse(byte[] mResult) {
		if (mResult.length < 4)
			return null;
		dataTypeNum = (mResult.length - 4) / 7;
		infoList.clear();
		StoredDataInfoDetail data ;
		for (int i = 0, len = dataTypeNum; i < len; i++) {
			byte[] temp = Arrays.copyOfRange(mResult, 7 * i + 4,7 * (i + 1) + 4);
			data = new StoredDataInfoDetail();
			// The byte is widened with its sign, so values from 0x80 upward become negative type
			// codes.
			data.setType(temp[0]);
			data.setMaxRange(ByteConverter
					.toInt(Arrays.copyOfRange(temp, 1, 3)));
			data.setStartIndex(ByteConverter
					.toInt(Arrays.copyOfRange(temp, 3, 5)));// 开始index
			data.setEndIndex(ByteConverter
					.toInt(Arrays.copyOfRange(temp, 5, 7)));// 结束index
	
			infoList.add(data);
		}
		return this;
	}

	public int getDataTypeNum() {
		return dataTypeNum;
	}

	public void setDataTypeNum(int dataTypeNum) {
		this.dataTypeNum = dataTypeNum;
	}

	@Override
	public String toString() {
		return "StoredDataInfoTotal [dataTypeNum=" + dataTypeNum
				+ ", infoList=" + infoList.toString() + "]";
	}

}
