/*
 * Holds one information item that a product type asks for, with its column, data type, unit and
 * required flag; msgValue starts empty and holds the entered value.
 */
package com.lorletor.user.service.model;

import java.io.Serializable;

public class NeedMsgVo implements Serializable {

    public String typetNeedId;
    public String productTypeId;
    public String msgItemCode;
    public String msgItemName;
    public String msgItemColumn;
    public String msgItemDataType;
    public String msgItemFont;
    public String isRequired;
    public String unitCode;
    public String unitName;
    public String mcProductId;
    public Long upDetId;
    public String msgValue = "";
}
