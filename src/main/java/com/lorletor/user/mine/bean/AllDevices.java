/*
 * Builds a fixed catalogue of device groups in the constructor and looks groups up by their type
 * code. The "XY" and "XT" groups are changeable, and each carries a list of three Device entries
 * with a name and a drawable icon name. The "XYang", "XZ", "XD", "TZ" and "TEM" groups are not
 * changeable; they set only a deviceName and leave their devices list null. getDevices returns the
 * first group whose deviceType matches the code it is given.
 */
package com.lorletor.user.mine.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllDevices implements Serializable{
    
    /**
     * A string that starts at "2"; nothing in this class reads it.
     */
    public String versionCode="2";
   
    public List<Devices> allDevices = new ArrayList<Devices>();
    
    public AllDevices(){
        
        Devices xueyaDevices = new Devices();
        // Each changeable group needs its own list before entries are added, because Devices
        // leaves devices null.
        xueyaDevices.devices = new ArrayList<Device>();
        xueyaDevices.deviceType = "XY";
        xueyaDevices.isChangeable = true;
        
        Device blueTooth4 = new Device();
        blueTooth4.deviceName="优瑞恩(U80LH-BT-CN002)";
        // deviceIcon holds a drawable resource name that Device.getIconId resolves at runtime, so
        // it must match a drawable file name exactly.
        blueTooth4.deviceIcon="icon_uricon";
        xueyaDevices.devices.add(blueTooth4);
        
        Device yuwell = new Device();
        yuwell.deviceName="鱼跃(YE680A蓝牙)";
        yuwell.deviceIcon="icon_yuwell";
        xueyaDevices.devices.add(yuwell);
        
        Device maibobo = new Device();
        maibobo.deviceName="脉搏波血压计";
        maibobo.deviceIcon="icon_xueya_maibobo";
        xueyaDevices.devices.add(maibobo);
		allDevices.add(xueyaDevices);
        
		Devices xuetangDevices = new Devices();
		xuetangDevices.devices = new ArrayList<Device>();
		xuetangDevices.deviceType = "XT";
		xuetangDevices.isChangeable = true;
        
        
        Device belle = new Device();
        belle.deviceName="百捷(PD-G001-1)";
        belle.deviceIcon="icon_bene_check";
        xuetangDevices.devices.add( belle);
        
        
        Device strongee = new Device();
        strongee.deviceName ="强生(倍易型)";
        strongee.deviceIcon="icon_ultra_easy";
        xuetangDevices.devices.add( strongee);
        
        
        Device yuwellBS = new Device();
        yuwellBS.deviceName="鱼跃血糖仪";
        yuwellBS.deviceIcon="icon_yuwell_glucose";
        xuetangDevices.devices.add( yuwellBS);
		allDevices.add(xuetangDevices);
        
        
        
		Devices haijianBloodSugar = new Devices();
		// Groups that are not changeable have no devices list, so code reading their devices field
		// gets null.
		haijianBloodSugar.isChangeable = false;
		haijianBloodSugar.deviceType = "XYang";
		haijianBloodSugar.deviceName ="贝瑞(BM1000C)";
		allDevices.add(haijianBloodSugar);
        
        Devices itachiBloodAcid = new Devices();
        itachiBloodAcid.isChangeable = false;
        itachiBloodAcid.deviceType = "XZ";
        itachiBloodAcid.deviceName = "卡迪克(PA)";
        allDevices.add(itachiBloodAcid);

        Devices xidian = new Devices();
        xidian.isChangeable = false;
        xidian.deviceType = "XD";
        xidian.deviceName = "hellofit(HC-201B)";
        allDevices.add(xidian);

        //体重体脂
        Devices weight = new Devices();
        weight.isChangeable = false;
        weight.deviceType = "TZ";
        weight.deviceName = "Holtek";
        allDevices.add(weight);

        //体温仪
        Devices temperatureDevice = new Devices();
        temperatureDevice.isChangeable = false;
        temperatureDevice.deviceType = "TEM";
        temperatureDevice.deviceName = "飞思瑞克";
        allDevices.add(temperatureDevice);
    }
    
    
    /**
     * Scans the groups in insertion order. For example, getDevices("XT") returns the second group,
     * while an unknown code or a null argument returns null, because equals(null) is false.
     */
    public Devices getDevices(String deviceType){
    	
    	// allDevices is a public field and can be set to null from outside; in that case the
    	// lookup returns null.
    	if(allDevices !=null){
    	for(int i=0;i<allDevices.size();i++){
    		
    		if(allDevices.get(i).deviceType.equals(deviceType)){
    			
    			return  allDevices.get(i);
    			
    		}
    		
    	}
    	
    	}
    	
    	return null;
    } 
}
