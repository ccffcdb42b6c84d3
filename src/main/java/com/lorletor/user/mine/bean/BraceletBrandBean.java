/*
 * Holds a bracelet brand's name, its icon drawable name and its type, and resolves that icon name
 * to a drawable id.
 */
package com.lorletor.user.mine.bean;

import com.lorletor.user.common.util.AppUtils;

import java.io.Serializable;

/**
 * 手环的品牌
 * @Classname com.lorletor.user.mine.bean.BraceletBrandBean
 */
public class BraceletBrandBean implements Serializable {

	public String brandIcon;
	public String brandName;
	public String type;

	public BraceletBrandBean(String brandName, String brandIcon, String type) {
		this.brandName = brandName;
		this.brandIcon = brandIcon;
		this.type = type;
	}

	/**
	 * Looks up brandIcon by name among the app's drawables. Resources.getIdentifier returns 0 when
	 * no drawable has that name.
	 */
	public int getIconId() {
		return AppUtils.getAppContext().getResources().getIdentifier(brandIcon,
				"drawable", AppUtils.getAppContext().getPackageName());
	}
}
