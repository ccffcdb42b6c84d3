/*
 * Holds the supported sport types and maxSupport. They are built either from a byte record by
 * fromBytes or from JSON by fromJson with Gson.
 */
package com.melsavia.android_melsavia_ble.model;

import android.content.Context;

import com.google.gson.Gson;
import com.melsavia.android_melsavia_ble.util.ByteConverter;

import java.util.Arrays;

public class SportType extends BaseModel {
	private static final long serialVersionUID = 1L;

	private int[] types;

	private int maxSupport;

	public int getMaxSupport() {
		return maxSupport;
	}

	public void setMaxSupport(int maxSupport) {
		this.maxSupport = maxSupport;
	}

	public int[] getTypes() {
		return types;
	}

	public void setTypes(int[] types) {
		this.types = types;
	}

	public static SportType fromBytes(byte[] result, Context cx) {
		SportType data = new SportType();
		// Byte 3 minus one gives the number of types, each read as one byte starting at byte 5.
		// For example, byte 3 = 4 yields three types, from bytes 5, 6 and 7. A byte 3 of 0 or
		// below makes the size negative and throws NegativeArraySizeException.
		int[] types = new int[result[3] - 1];
		for (int i = 0, len = types.length; i < len; i++) {
			types[i] = ByteConverter
					.toInt(Arrays.copyOfRange(result, i * 1 + 5, i * 1 + 6));
		}
		data.setMaxSupport(ByteConverter
				.toInt(Arrays.copyOfRange(result, 4, 5)));
		data.setTypes(types);
		return data;
	}

	public static SportType fromJson(String json) {
		Gson gson = new Gson();
		// Gson matches JSON keys to the field names types and maxSupport, so renaming those fields
		// changes which JSON is accepted.
		return gson.fromJson(json, SportType.class);
	}

	@Override
	public String toString() {
		return "SportType [types=" + Arrays.toString(types) + ", maxSuport="
				+ maxSupport + "]";
	}

}
