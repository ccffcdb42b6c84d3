/*
 * One selectable device entry with a display name, the drawable name of its icon, and a default
 * flag that starts false.
 */
package com.lorletor.user.mine.bean;

import com.lorletor.user.common.util.AppUtils;

import java.io.Serializable;

public class Device implements Serializable{
    
    public String deviceName;
    public String deviceIcon;
    public boolean isDef = false;
    
    /**
     * Resolves deviceIcon by name against the app's drawables. A name with no matching drawable
     * gives 0.
     */
    public int getIconId(){
        int iconId = AppUtils.getAppContext().getResources()
                .getIdentifier(deviceIcon,
                     "drawable", AppUtils.getAppContext().getPackageName());
        
        return iconId;
        }
}
