/*
 * Serializable details of a related user: id, name, age, mobile and image, all kept as strings.
 */
package com.lorletor.user.mine.bean;

import java.io.Serializable;

public class RelationUserDet implements Serializable {

	public String userId;
	public String userName;
	public String age;
	public String mobile;
	public String img;
}
