/*
 * Describes one row of a column list: an icon id, a label, and display flags for a top bar, a
 * bottom line, a non-activated state and a hot marker. Every constructor sets icon and itemName.
 * Flags that a constructor does not take keep their field defaults, so topBar, nonactivated and
 * isHot are false and bottomLine is true unless passed in.
 */
package com.lorletor.user.mine.bean;

public class ColumnBean {
	public int icon;
	public String itemName;
	public boolean topBar = false;
	public boolean nonactivated = false;
	public boolean bottomLine = true;
	public boolean isHot = false;

	public ColumnBean(int icon, String itemName) {
		this.icon = icon;
		this.itemName = itemName;
		this.topBar = false;
		this.bottomLine = true;
	}

	public ColumnBean(int icon, String itemName, boolean topBar) {
		this.icon = icon;
		this.itemName = itemName;
		this.topBar = topBar;
	}

	public ColumnBean(int icon, String itemName, boolean topBar, boolean bottomLine) {
		this.icon = icon;
		this.itemName = itemName;
		this.topBar = topBar;
		this.bottomLine = bottomLine;
	}
	public ColumnBean(int icon, String itemName, boolean topBar, boolean bottomLine, boolean nonactivated) {
		this.icon = icon;
		this.itemName = itemName;
		this.topBar = topBar;
		this.bottomLine = bottomLine;
		this.nonactivated = nonactivated;
	}

	public ColumnBean(int icon, String itemName, boolean topBar, boolean bottomLine, boolean nonactivated, boolean isHot){
		this.icon = icon;
		this.itemName = itemName;
		this.topBar = topBar;
		this.bottomLine = bottomLine;
		this.nonactivated = nonactivated;
		this.isHot = isHot;
	}
}
