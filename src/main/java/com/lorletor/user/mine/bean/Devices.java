/*
 * Groups devices under a type code, with a name, image text, a type number, a changeable flag and
 * an optional list of Device entries. getIconId maps the type code to a fixed drawable name and
 * resolves that name through the app's resources.
 */
package com.lorletor.user.mine.bean;

import com.lorletor.user.common.util.AppUtils;

import java.io.Serializable;
import java.util.List;

public class Devices implements Serializable{
    
    public String deviceName;
    public String devicesImg;
    
    public int type;
    /**
     * False unless set; AllDevices sets it true only for the groups that also carry a devices
     * list.
     */
    public boolean isChangeable = false;
    
    public String deviceType;
   
    /**
     * Stays null unless assigned; AllDevices fills it only for the changeable groups.
     */
    public List<Device> devices;
    
    
   public int getIconId(){
       // -1 is returned for a null or unmapped code, which keeps it apart from the 0 that
       // getIdentifier gives when a mapped drawable is missing. For example, "TZ" looks up
       // health_icon_weight, while "AB" returns -1.
       int iconId = -1;
       
       // Calling equals on the constant means a null deviceType does not throw; it falls through
       // to -1.
       if("XT".equals(deviceType) ){
        iconId=AppUtils.getAppContext().getResources()
                .getIdentifier("icon_xuetangyi",
                                     "drawable", AppUtils.getAppContext().getPackageName());
       }else if("XY" .equals( deviceType)){
           iconId=AppUtils.getAppContext().getResources()
           .getIdentifier("icon_xueyaji",
                                "drawable", AppUtils.getAppContext().getPackageName());
           
       }else if("XD".equals(deviceType)){
           
           iconId=AppUtils.getAppContext().getResources()
           .getIdentifier("icon_xidianyi",
                                "drawable", AppUtils.getAppContext().getPackageName());
           
       }else if("XZ".equals(deviceType)){
           
           iconId=AppUtils.getAppContext().getResources()
           .getIdentifier("icon_xuezhiyi",
                                "drawable", AppUtils.getAppContext().getPackageName());
           
       }else if("XYang".equals(deviceType)){
           
           iconId=AppUtils.getAppContext().getResources()
           .getIdentifier("icon_xueyangyi",
                                "drawable", AppUtils.getAppContext().getPackageName());
           
       }else if("TZ".equals(deviceType)){

           iconId=AppUtils.getAppContext().getResources()
                   .getIdentifier("health_icon_weight",
                           "drawable", AppUtils.getAppContext().getPackageName());

       }else if("TEM".equals(deviceType)){

           iconId=AppUtils.getAppContext().getResources()
                   .getIdentifier("health_icon_temperature2",
                           "drawable", AppUtils.getAppContext().getPackageName());

       }

       
       return iconId;
   }
    
    
}
