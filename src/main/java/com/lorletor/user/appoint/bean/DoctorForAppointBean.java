/*
 * Serializable record for one doctor, read by both row holders. isChecked is selection state on
 * the view side and starts unchecked.
 */
package com.lorletor.user.appoint.bean;

import java.io.Serializable;

public class DoctorForAppointBean implements Serializable {

    public boolean isChecked = false;

    public String staffId;
    public String staffName;
    public String staffTypeName;
    public int productCount;
    public int remainNum;
    public String endTime;
    public String userServiceId;
    public String productId;
    public String productName;
    public String serviceDetId;

    public String imgUrl;
}
