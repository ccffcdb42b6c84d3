/*
 * Serializable record of one link between users. It holds names, ids and remarks, an isShowBall
 * value kept as a string, and the linked user's details.
 */
package com.lorletor.user.mine.bean;

import java.io.Serializable;

public class FriendBean implements Serializable {
    public String relativeName;
    public String relativeFriendId;
    public String userId;
    public String relativeFriendUserId;
    public String remarks;
    public String relativeFriendName;

	public String isShowBall;

	/**
	 * Nested details of the linked user; null unless set.
	 */
	public RelationUserDet relationUserDet;
}
