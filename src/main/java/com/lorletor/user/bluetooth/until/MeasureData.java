/*
 * Plain mutable holder for one measurement: a time string, SpO2, pulse rate, status, waveform
 * level, bar graph value and waveform samples, with a valid flag that starts false. Setters store
 * values as given, with no checks. The fields are package-private, so code in the same package can
 * read and write them without the accessors.
 */
package com.lorletor.user.bluetooth.until;

import java.util.ArrayList;

public class MeasureData {
    String time;
    int spo2;
    boolean valid = false;
    int pulseRate;
    int status;
    int waveformLevel;
    int barGraph;
    ArrayList<Integer> waveform;

    public int getSpo2() {
        return spo2;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getPulseRate() {
        return pulseRate;
    }

    public void setPulseRate(int pulseRate) {
        this.pulseRate = pulseRate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getWaveformLevel() {
        return waveformLevel;
    }

    public void setWaveformLevel(int waveformLevel) {
        this.waveformLevel = waveformLevel;
    }

    public int getBarGraph() {
        return barGraph;
    }

    public void setBarGraph(int barGraph) {
        this.barGraph = barGraph;
    }

    /**
     * Returns the stored list itself, which is null until setWaveform is called.
     */
    public ArrayList<Integer> getWaveform() {
        return waveform;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up here.
     */
    public void setWaveform(ArrayList<Integer> waveform) {
        this.waveform = waveform;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
