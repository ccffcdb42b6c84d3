/*
 * Serializable record for one bracelet: address, display name, power and type as strings, plus an
 * integer rssi reading.
 */
package com.lorletor.user.mine.bean;

import java.io.Serializable;

/**
 * 智能手环
 * @Classname com.lorletor.user.mine.bean.BraceletBean
 */
public class BraceletBean implements Serializable {
    public String address;
    public String braceletName;
    public String power;
    public String type;
    public int rssi;
}
