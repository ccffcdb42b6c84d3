/*
 * Holds two lists of FriendBean, myConcern and payAttentionToMe, and both are null until assigned.
 */
package com.lorletor.user.mine.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendsBean implements Serializable {

	public ArrayList<FriendBean> myConcern;
	public ArrayList<FriendBean> payAttentionToMe;

	}
