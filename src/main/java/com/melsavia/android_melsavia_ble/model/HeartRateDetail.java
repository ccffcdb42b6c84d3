/*
 * Decodes a fixed-layout byte record into one heart-rate exercise summary. The summary holds a
 * sport type, startTime and endTime, total energy, and five parallel groups of time, energy and
 * heart-rate values numbered r1 to r5. fromBytes reads fixed offsets from byte 9 through byte 40,
 * passes each slice to ByteConverter.toInt, and scales every energy value by one tenth. index,
 * year, month and day are not in the record and must be filled with their setters afterwards.
 */
package com.melsavia.android_melsavia_ble.model;

import android.content.Context;

import com.melsavia.android_melsavia_ble.util.ByteConverter;

import java.util.Arrays;

public class HeartRateDetail extends BaseModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays -1 until setIndex is called, because fromBytes never writes it.
	 */
	int index = -1;
	int year;
	int month;
	int day;
	private int sportType;
	private int startTime;
	private int endTime;
	private float energy;
	private int r1Time;
	private int r2Time;
	private int r3Time;
	private int r4Time;
	private int r5Time;
	private float r1Energy;
	private float r2Energy;
	private float r3Energy;
	private float r4Energy;
	private float r5Energy;
	private int r1Hr;
	private int r2Hr;
	private int r3Hr;
	private int r4Hr;
	private int r5Hr;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	/**
	 * The record must reach byte 40. A shorter array makes a copyOfRange start past its end and
	 * throws ArrayIndexOutOfBoundsException. With exactly 40 bytes, the last one-byte slice is
	 * zero-padded by copyOfRange.
	 */
	public static HeartRateDetail fromBytes(byte[] result, Context cx) {
		HeartRateDetail data = new HeartRateDetail();
		// Byte 9 holds the sport type; bytes 0 to 8 are not read here.
		data.setSportType(ByteConverter.toInt(Arrays.copyOfRange(result, 9, 10)));
		data.setStartTime(ByteConverter.toInt(Arrays.copyOfRange(result, 10, 12)));
		data.setEndTime(ByteConverter.toInt(Arrays.copyOfRange(result, 12, 14)));
		// raw * 0.1 * 10 comes back to the raw value up to floating-point error, and Math.round
		// snaps it to a whole number. Dividing by 10f then leaves one decimal place, so a raw
		// value of 123 becomes 12.3.
		data.setEnergy((Math.round(ByteConverter.toInt(Arrays.copyOfRange(result, 14, 16)) * 0.1 * 10)) / 10.f);
		// Bytes 16 to 25 hold five two-byte time values, r1 first.
		data.setR1Time(ByteConverter.toInt(Arrays.copyOfRange(result, 16, 18)));
		data.setR2Time(ByteConverter.toInt(Arrays.copyOfRange(result, 18, 20)));
		data.setR3Time(ByteConverter.toInt(Arrays.copyOfRange(result, 20, 22)));
		data.setR4Time(ByteConverter.toInt(Arrays.copyOfRange(result, 22, 24)));
		data.setR5Time(ByteConverter.toInt(Arrays.copyOfRange(result, 24, 26)));
		// Same one-tenth scaling as energy, applied to five two-byte slices at bytes 26 to 35.
		data.setR1Energy((Math.round(ByteConverter.toInt(Arrays.copyOfRange(result, 26, 28)) * 0.1*10)) / 10.f);
		data.setR2Energy((Math.round(ByteConverter.toInt(Arrays.copyOfRange(result, 28, 30)) * 0.1*10)) / 10.f);
		data.setR3Energy((Math.round(ByteConverter.toInt(Arrays.copyOfRange(result, 30, 32)) * 0.1*10)) / 10.f);
		data.setR4Energy((Math.round(ByteConverter.toInt(Arrays.copyOfRange(result, 32, 34)) * 0.1*10)) / 10.f);
		data.setR5Energy((Math.round(ByteConverter.toInt(Arrays.copyOfRange(result, 34, 36)) * 0.1*10)) / 10.f);
		// Each heart-rate value is a single byte, at bytes 36 to 40 in order r1 to r5.
		data.setR1Hr(ByteConverter.toInt(Arrays.copyOfRange(result, 36, 37)));
		data.setR2Hr(ByteConverter.toInt(Arrays.copyOfRange(result, 37, 38)));
		data.setR3Hr(ByteConverter.toInt(Arrays.copyOfRange(result, 38, 39)));
		data.setR4Hr(ByteConverter.toInt(Arrays.copyOfRange(result, 39, 40)));
		data.setR5Hr(ByteConverter.toInt(Arrays.copyOfRange(result, 40, 41)));
		return data;
	}
	public int getSportType() {
		return sportType;
	}

	public void setSportType(int sport_type) {
		this.sportType = sport_type;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int start_time) {
		this.startTime = start_time;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int end_time) {
		this.endTime = end_time;
	}

	public float getEnergy() {
		return energy;
	}

	public void setEnergy(float energy) {
		this.energy = energy;
	}

	public int getR1Time() {
		return r1Time;
	}

	public void setR1Time(int r1Time) {
		this.r1Time = r1Time;
	}

	public int getR2Time() {
		return r2Time;
	}

	public void setR2Time(int r2Time) {
		this.r2Time = r2Time;
	}

	public int getR3Time() {
		return r3Time;
	}

	public void setR3Time(int r3Time) {
		this.r3Time = r3Time;
	}

	public int getR4Time() {
		return r4Time;
	}

	public void setR4Time(int r4Time) {
		this.r4Time = r4Time;
	}

	public int getR5Time() {
		return r5Time;
	}

	public void setR5Time(int r5Time) {
		this.r5Time = r5Time;
	}

	public float getR1Energy() {
		return r1Energy;
	}

	public void setR1Energy(float r1Energy) {
		this.r1Energy = r1Energy;
	}

	public float getR2Energy() {
		return r2Energy;
	}

	public void setR2Energy(float r2Energy) {
		this.r2Energy = r2Energy;
	}

	public float getR3Energy() {
		return r3Energy;
	}

	public void setR3Energy(float r3Energy) {
		this.r3Energy = r3Energy;
	}

	public float getR4Energy() {
		return r4Energy;
	}

	public void setR4Energy(float r4Energy) {
		this.r4Energy = r4Energy;
	}

	public float getR5Energy() {
		return r5Energy;
	}

	public void setR5Energy(float r5Energy) {
		this.r5Energy = r5Energy;
	}

	public int getR1Hr() {
		return r1Hr;
	}

	public void setR1Hr(int r1Hr) {
		this.r1Hr = r1Hr;
	}

	public int getR2Hr() {
		return r2Hr;
	}

	public void setR2Hr(int r2Hr) {
		this.r2Hr = r2Hr;
	}

	public int getR3Hr() {
		return r3Hr;
	}

	public void setR3Hr(int r3Hr) {
		this.r3Hr = r3Hr;
	}

	public int getR4Hr() {
		return r4Hr;
	}

	public void setR4Hr(int r4Hr) {
		this.r4Hr = r4Hr;
	}

	public int getR5Hr() {
		return r5Hr;
	}

	public void setR5Hr(int r5Hr) {
		this.r5Hr = r5Hr;
	}
	/**
	 * Static, so it returns the class constant 1 whatever the instance.
	 */
	public static long getVersion() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		// Also prints index, year, month and day, which show their defaults until the setters fill
		// them after fromBytes.
		return "HeartRateDetial [index=" + index + ", year=" + year + ", month="
				+ month + ", day=" + day + ", sport_type=" + sportType
				+ ", start_time=" + startTime + ", end_time=" + endTime
				+ ", energy=" + energy + ", r1Time=" + r1Time + ", r2Time="
				+ r2Time + ", r3Time=" + r3Time + ", r4Time=" + r4Time
				+ ", r5Time=" + r5Time + ", r1Energy=" + r1Energy
				+ ", r2Energy=" + r2Energy + ", r3Energy=" + r3Energy
				+ ", r4Energy=" + r4Energy + ", r5Energy=" + r5Energy
				+ ", r1Hr=" + r1Hr + ", r2Hr=" + r2Hr + ", r3Hr=" + r3Hr
				+ ", r4Hr=" + r4Hr + ", r5Hr=" + r5Hr + "]";
	}

}
